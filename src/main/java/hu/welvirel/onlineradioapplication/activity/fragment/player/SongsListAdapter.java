/*
 * Adapts a list of songs to a RecyclerView with one header row at position 0 and one row per song
 * after it, so song i sits at adapter position i + 1. The owner sets the song, header-click and
 * load-more listeners; binding a song row two positions before the end fires the load-more
 * listener so the owner can append the next page with appendToDataset. getLastID gives the key of
 * the last song for that request.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.List;

public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SongDetails> mDataset;
    private String headerTitleString;

    /**
     * View type for position 0; song rows use the default type from the superclass.
     */
    private static final int HEADER_VIEW = 2000;

    void setDataset(List<SongDetails> dataset) {
        mDataset = dataset;
    }

    /**
     * The list passed to setDataset or the constructor must allow addAll.
     */
    void appendToDataset(List<SongDetails> dataset) {
        mDataset.addAll(dataset);
    }

    SongsListAdapter(Context context, List<SongDetails> myDataset, String headerTitleString) {
        mDataset = myDataset;
        this.context = context;
        this.headerTitleString = headerTitleString;
    }

    /**
     * Key of the final song, used to ask for the next page; the list must not be empty.
     */
    String getLastID() {
        return mDataset.get(mDataset.size() - 1).getRs_id();
    }

    public interface OnItemClickListener {
        void onItemClick(SongDetails item);
    }

    private OnItemClickListener listener;
    private OnHeaderClickListener headerClickListener;
    private OnLastItemLoadListener lastItemLoadListener;

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    void setHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    public interface OnLastItemLoadListener {
        void onLoad();
    }

    void setLastItemLoadListener(OnLastItemLoadListener listener) {
        this.lastItemLoadListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header uses the adapter's stored context and the songs the parent's context.
        if (viewType == HEADER_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            return new HeaderViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_cell, parent, false);

        return new SongsViewHolder(v);
    }

    /**
     * Any exception while binding, such as a missing listener, is printed and swallowed so one row
     * cannot stop the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof SongsViewHolder) {
                SongsViewHolder songsViewHolder = (SongsViewHolder) holder;

                // position 0 is the header cell
                final SongDetails song = mDataset.get(position - 1);
                // Rows read as "time - artist - track".
                String songName = String.format("%s - %s - %s", song.getTime(), song.getRs_artist(), song.getRs_track());
                songsViewHolder.songTitleTextView.setText(songName);

                Glide.with(context)
                     .load(song.getSmallImageUrl())
                     .into(songsViewHolder.songImageView);

                songsViewHolder.bind(song, listener);

                // With 10 songs (positions 1–10), binding position 8 requests more, two rows
                // before the end of the list.
                if (position == mDataset.size() - 2) {
                    lastItemLoadListener.onLoad();
                }
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerTitle.setText(headerTitleString);
                headerViewHolder.bind(headerClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list shows nothing, an empty list only the header, otherwise the songs plus the
        // header.
        if (mDataset == null) {
            return 0;
        } else if (mDataset.size() == 0) {
            return 1;
        } else {
            return mDataset.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        }

        return super.getItemViewType(position);
    }

    class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView songTitleTextView;
        private ImageView songImageView;

        SongsViewHolder(View v) {
            super(v);

            songTitleTextView = v.findViewById(R.id.radioStationTitle);
            songImageView = v.findViewById(R.id.songImage);
        }

        /**
         * Rebinds the click handler on each bind so a recycled view reports the song it now shows.
         */
        void bind(final SongDetails item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Clicks on the header go to the listener given in bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTitle;

        HeaderViewHolder(View v) {
            super(v);

            headerTitle = v.findViewById(R.id.headerTitle);
        }

        void bind(final OnHeaderClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }
}
