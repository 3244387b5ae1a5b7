/*
 * Feeds a RecyclerView with a header row at position 0 followed by the podcasts, so adapter
 * position p shows mDataset[p - 1]. It tracks a single loaded podcast as a position, a playing
 * flag and the view currently showing it. setActiveListItem and loadPodcast redraw the affected
 * rows directly, and onBindViewHolder reapplies that state to recycled views. When the
 * second-to-last position is bound, the last-item listener fires, so the host can fetch the next
 * page using getLastID and add it with appendToDataset. Row taps report the item, whether it is
 * the loaded podcast and currently playing, and its position; seek and header taps go to their own
 * listeners.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.List;

public class PodcastListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PodcastDetails> mDataset;
    private String headerTitleString;

    /**
     * Differs from the 0 that super.getItemViewType returns for every other position, so
     * onCreateViewHolder can tell the header apart.
     */
    private static final int HEADER_VIEW = 2000;

    /**
     * The loaded podcast's row: its adapter position (header included, -1 for none), whether it
     * plays, and the view that currently shows it.
     */
    private int activePosition = -1;
    private boolean activePlaying = false;
    private View activeListItem;

    void setDataset(List<PodcastDetails> dataset) {
        mDataset = dataset;
    }

    void appendToDataset(List<PodcastDetails> dataset) {
        // Adds to the existing list in place, so the list passed in must accept additions; no
        // notify call is made here.
        mDataset.addAll(dataset);
    }

    PodcastListAdapter(Context context, List<PodcastDetails> myDataset, String headerTitleString) {
        mDataset = myDataset;
        this.context = context;
        this.headerTitleString = headerTitleString;
    }

    /**
     * Paging cursor: the id of the last podcast. Throws if the dataset is empty.
     */
    String getLastID() {
        return mDataset.get(mDataset.size() - 1).getA_id();
    }

    public interface OnItemClickListener {
        void onItemClick(PodcastDetails item, Boolean isPlaying, int listPosition);
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    public interface OnLastItemLoadListener {
        void onLoad();
    }

    public interface OnSeekClickListener {
        void onClick();
    }

    private OnItemClickListener listener;
    private OnHeaderClickListener headerClickListener;
    private OnLastItemLoadListener lastItemLoadListener;
    private OnSeekClickListener seekClickListener;

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    void setLastItemLoadListener(OnLastItemLoadListener listener) {
        this.lastItemLoadListener = listener;
    }

    void setSeekClickListener(OnSeekClickListener listener) {
        this.seekClickListener = listener;
    }

    /**
     * Makes the given row the loaded one, not playing; null means no podcast row is loaded (after a
     * reload of the list). The row shown as loaded before is reset.
     */
    void setActiveListItem(View itemView) {
        // The previous row is reset only when a different view becomes active. Its holder is read
        // from the tag set in the PodcastViewHolder constructor.
        if (activeListItem != null && activeListItem != itemView) {
            ((PodcastViewHolder) activeListItem.getTag()).showState(false, false);
        }
        activeListItem = itemView;
        // The position counts the header, so the first podcast gives 1, which matches the
        // positions compared in onBindViewHolder.
        activePosition = itemView == null ? -1 : ((PodcastViewHolder) itemView.getTag()).getBindingAdapterPosition();
        // The playing flag always starts false here; loadPodcast sets it afterwards.
        activePlaying = false;
    }

    /**
     * Shows the row as the loaded podcast, playing or paused. A view that is no podcast row (the
     * header, for podcast index -1) is ignored.
     */
    void loadPodcast(View itemView, boolean paused) {
        // The header view never gets a tag, so the instanceof check fails for it and nothing
        // changes.
        if (!(itemView.getTag() instanceof PodcastViewHolder)) {
            return;
        }
        // The order matters: setActiveListItem resets activePlaying to false, so the real value
        // must be assigned after it.
        setActiveListItem(itemView);
        activePlaying = !paused;
        ((PodcastViewHolder) itemView.getTag()).showState(true, activePlaying);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            return new HeaderViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_cell, parent, false);
        return new PodcastViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception during binding is printed and the rest of that bind is skipped, leaving
        // the row partly filled.
        try {
            if (holder instanceof PodcastViewHolder) {
                PodcastViewHolder podcastViewHolder = (PodcastViewHolder) holder;

                // position 0 is the header cell
                final PodcastDetails podcast = mDataset.get(position - 1);
                podcastViewHolder.titleTextView.setText(podcast.getA_title());
                podcastViewHolder.durationTextView.setText(Util.getAudioTime(podcast.getAudioDuration()));

                // A recycled view may have shown the loaded row before.
                boolean active = position == activePosition;
                if (active) {
                    // activeListItem always follows the view that currently shows the loaded row,
                    // so setActiveListItem resets the right one. When a recycled view that held
                    // the loaded row is rebound to another position, the reference is dropped so
                    // an unrelated row is not reset later.
                    activeListItem = holder.itemView;
                } else if (activeListItem == holder.itemView) {
                    activeListItem = null;
                }
                podcastViewHolder.showState(active, active && activePlaying);
                podcastViewHolder.bind(podcast);

                // Same trigger as SongsListAdapter: loading starts just before the end is reached.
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

    @Override
    public int getItemCount() {
        // A null dataset gives no rows at all, not even the header; an empty list gives just the
        // header; otherwise the count is size + 1.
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

    class PodcastViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView durationTextView;
        private ImageView playIcon;
        private Button seekButton;

        PodcastViewHolder(View v) {
            super(v);
            // The tag lets setActiveListItem and loadPodcast reach this holder from nothing but
            // its view.
            v.setTag(this);

            titleTextView = v.findViewById(R.id.podcastTitle);
            durationTextView = v.findViewById(R.id.podcastDuration);
            playIcon = v.findViewById(R.id.podcastPlayIcon);
            seekButton = v.findViewById(R.id.podcastSeek);
            // The rewind label is fetched from the NetworkManager singleton once, when the holder
            // is created.
            seekButton.setText(NetworkManager.getInstance().getLocalized("app-audio-rewind"));
        }

        /**
         * The loaded row is highlighted and offers the seek button; its icon shows pause while it
         * plays.
         */
        void showState(boolean active, boolean playing) {
            // Only the loaded row gets the highlight and the seek button; every other row has the
            // button GONE.
            itemView.setBackgroundResource(active ? R.color.podcast_row_active : R.color.podcast_row);
            playIcon.setImageResource(playing ? R.drawable.pause : R.drawable.play);
            seekButton.setVisibility(active ? View.VISIBLE : View.GONE);
        }

        void bind(final PodcastDetails item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because rows may have shifted since
                    // binding. For example, tapping the loaded row while it plays reports true, so
                    // the host can tell a pause apart from a new load.
                    int listPosition = getBindingAdapterPosition();
                    listener.onItemClick(item, listPosition == activePosition && activePlaying, listPosition);
                }
            });
            seekButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekClickListener.onClick();
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTitle;

        HeaderViewHolder(View v) {
            super(v);

            headerTitle = v.findViewById(R.id.headerTitle);
        }

        /**
         * The header's tap listener is set again on each bind, using whatever header listener the
         * adapter holds at that moment.
         */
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
