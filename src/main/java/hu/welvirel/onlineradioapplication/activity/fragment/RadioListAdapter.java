/*
 * A RecyclerView adapter that shows radio stations as rows of the radiostation_cell layout. Each
 * row shows the station name, the current program title with an icon picked by program type, and a
 * station image loaded through Glide. A click on a row passes that row's station to the listener
 * given to setOnItemClickListener. setDataset swaps the list reference and does not itself trigger
 * a rebind.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import java.util.List;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.ViewHolder> {

    private List<RadioStation> mDataset;
    private Context context;
    private OnItemClickListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView stationNameTextView;
        private TextView stationSongTextView;
        private ImageView stationImageView;
        private ImageView stationProgramIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            stationNameTextView = itemView.findViewById(R.id.radioStationTitle);
            stationSongTextView = itemView.findViewById(R.id.radioStationSong);
            stationImageView = itemView.findViewById(R.id.radioImage);
            stationProgramIndicator = itemView.findViewById(R.id.typeIndicator);
        }

        /**
         * Sets a new click handler on every bind, so a recycled row reports the station it now
         * shows.
         */
        public void bind(final RadioStation item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public RadioListAdapter(Context context, List<RadioStation> dataset) {
        mDataset = dataset;
        this.context = context;
    }

    public void setDataset(List<RadioStation> dataset) {
       mDataset = dataset;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RadioStation item);
    }

    @Override
    public RadioListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radiostation_cell, parent, false);

        return new RadioListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final RadioStation station = mDataset.get(position);
        // Rows are recycled, so visibility hidden for an earlier station must be restored before
        // this station is checked.
        holder.stationSongTextView.setVisibility(View.VISIBLE);
        holder.stationProgramIndicator.setVisibility(View.VISIBLE);
        holder.stationNameTextView.setText(station.getR_name());
        if (station.getActProgram() != null) {
            holder.stationSongTextView.setText(station.getActProgram().getTitle());
            // Type 1 shows the music icon; any other type shows the sound icon.
            if (station.getActProgram().getType().equals(1)) {
                holder.stationProgramIndicator.setImageResource(R.drawable.music_icon);
            } else {
                holder.stationProgramIndicator.setImageResource(R.drawable.sound_icon);
            }
        }
        // Hides the title and icon when there is no program, no title, or a title that is the
        // literal text "null".
        if (station.getActProgram() == null || station.getActProgram().getTitle() == null || station.getActProgram().getTitle().equals("null")) {
            holder.stationSongTextView.setVisibility(View.INVISIBLE);
            holder.stationProgramIndicator.setVisibility(View.INVISIBLE);
        }
        // Without settings, no image is loaded and a recycled row's previous image is cleared.
        if (station.getSettings() != null) {
            // Loads the 250x250 image URL with full disk caching.
            Glide.with(context).load(station.getSettings().getPlay_250_250()).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.stationImageView);
        } else {
            Glide.with(context).clear(holder.stationImageView);
        }

        // The listener is read at bind time, so a listener set later only reaches rows bound after
        // that.
        holder.bind(station, listener);
    }

    @Override
    public int getItemCount() {
        int ret = 0;

        // A null dataset counts as an empty list, so nothing is shown.
        if (mDataset != null) {
            ret = mDataset.size();
        }
        return ret;
    }

}
