/*
 * Feeds a horizontal RecyclerView of song rows, each showing a cover image loaded through Glide
 * and a time text that is revealed only once that image is ready. Tapping any row calls the same
 * ShowMoreClickListener. Rows come from setItems, which replaces the list, or from addShazamItem,
 * which appends to a copy. getSongAt both formats a title and records that song as currentSong, so
 * getCurrentSong returns whatever getSongAt last resolved rather than anything tied to binding.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSongListAdapter extends RecyclerView.Adapter<HorizontalSongListAdapter.HorizontalSongViewHolder> {

    /**
     * Swapped for a new list by setItems and addShazamItem rather than edited in place by this
     * adapter.
     */
    List<SongDetails> songList = new ArrayList<>();
    /**
     * Stays null until getSongAt is called with an in-range position.
     */
    SongDetails currentSong = null;

    ShowMoreClickListener listener;

    @NonNull
    @Override
    public HorizontalSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizontalSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.part_album_album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalSongViewHolder holder, int position) {
        holder.bindMe(songList.get(position));
        // Every row gets an identical handler; the listener learns nothing about which row was
        // tapped.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onShowMoreClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Keeps the caller's list reference as is; addShazamItem later copies it before appending, so
     * the caller's list is not grown by this adapter.
     */
    public void setItems(List<SongDetails> songList) {
        this.songList = songList;
        notifyDataSetChanged();
    }

    public SongDetails getCurrentSong() {
        return this.currentSong;
    }

    /**
     * Example: artist "A" and track "B" give "A - B"; a null or empty track gives just "A". A
     * position such as -1 or size() returns "" and leaves currentSong unchanged.
     */
    public String getSongAt(int position) {
        if (position >= 0 && position < songList.size()) {
            SongDetails songDetails = songList.get(position);
            currentSong = songDetails;
            return songDetails.getRs_track() != null && !songDetails.getRs_track().equals("")?String.format("%s - %s",songDetails.getRs_artist(),songDetails.getRs_track()):songDetails.getRs_artist();
        }
        return "";
    }

    public void setListener(ShowMoreClickListener listener) {
        this.listener = listener;
    }

    class HorizontalSongViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView detailText;

        public HorizontalSongViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.horizontal_song_detail_image);
            detailText = itemView.findViewById(R.id.horizontal_song_detail_text);
        }

        public void bindMe(SongDetails song) {
            // Hidden first so a recycled row never shows its text next to a stale cover;
            // onResourceReady makes it visible again, and if loading fails it stays hidden.
            detailText.setVisibility(View.INVISIBLE);
            // With a single row the fade-out overlay is removed; once a second row is appended,
            // addShazamItem rebinds row 0 so this check runs again.
            if (songList != null && songList.size() == 1) {
                itemView.findViewById(R.id.album_header_fadeout).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.album_header_fadeout).setVisibility(View.VISIBLE);
            }
            Glide.with(itemView.getContext()).load(song.getImageUrl()).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves Glide's own failure handling on the target in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    detailText.setVisibility(View.VISIBLE);
                    // Returning false lets Glide still set the drawable into coverImage with the
                    // 300 ms cross-fade.
                    return false;
                }
            }).transition(DrawableTransitionOptions.withCrossFade(300)).into(coverImage);

            // A null time is shown as an empty string.
            detailText.setText(song.getTime() == null ? "" : song.getTime());
        }
    }

    public void addShazamItem(SongDetails song) {
        // A fresh copy is built so that a list handed in through setItems is never modified in
        // place; the new row at the end is announced, and a first row that was alone is rebound
        // for its fade-out.
        List<SongDetails> newList = new ArrayList<>(songList);
        newList.add(song);
        songList = newList;
        notifyItemInserted(newList.size() - 1);
        if (newList.size() == 2) notifyItemChanged(0);
    }

    public interface ShowMoreClickListener {
        void onShowMoreClicked();
    }


}
