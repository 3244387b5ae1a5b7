/*
 * Feeds a RecyclerView with one row per stream server, showing each server's formatted name. Only
 * the row at selectedItem gets a status label and the selected background colour. The host
 * supplies the labels, the dataset and the selected index through the setters, none of which
 * notify the RecyclerView, so the host has to trigger the refresh. A tap on a row passes that
 * row's server to the click listener.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;

import java.util.List;

/**
 * The stream servers of the actual station; the selected (playing) server's row shows its
 * connection state.
 */
public class NowPlayingServerListAdapter extends RecyclerView.Adapter<NowPlayingServerListAdapter.ServerViewHolder> {

    private Context context;
    private List<StreamServer> mDataset;
    private RadioStation actRadioStation;
    /**
     * -1 matches no adapter position, so no row is shown as selected.
     */
    private int selectedItem = -1;
    /**
     * The four labels stay empty until setTexts is called, so the selected row's status shows
     * blank before then.
     */
    private String connectedText = "";
    private String errorText = "";
    private String connectingText = "";
    private String bufferingText = "";

    public interface OnItemClickListener {
        void onItemClick(StreamServer item);
    }

    private OnItemClickListener listener;

    NowPlayingServerListAdapter(Context context, List<StreamServer> myDataset) {
        this.context = context;
        mDataset = myDataset;
    }

    void setTexts(String connected, String error, String connecting, String buffering) {
        connectedText = connected;
        errorText = error;
        connectingText = connecting;
        bufferingText = buffering;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setActRadioStation(RadioStation radioStation) {
        actRadioStation = radioStation;
    }

    void setDataset(List<StreamServer> dataset) {
        // The list is replaced without a notify call; rows change only after the caller refreshes
        // the adapter.
        mDataset = dataset;
    }

    /**
     * Index into the dataset; -1 selects no row.
     */
    void setSelectedItem(int position) {
        selectedItem = position;
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerViewHolder(LayoutInflater.from(context).inflate(R.layout.server_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        final StreamServer server = mDataset.get(position);
        // Both the status text and the background are set on every bind, because a recycled view
        // may last have shown the selected row. For example, with selectedItem 2 and that server
        // CONNECTING, row 2 shows connectingText and every other row shows "" on the plain colour.
        boolean selected = position == selectedItem;
        holder.nameTextView.setText(server.getFormattedName());
        holder.statusTextView.setText(selected ? stateText(server.getState()) : "");
        holder.itemView.setBackgroundResource(selected ? R.color.server_row_selected : R.color.server_row);
        // The server is captured at bind time, and the listener is checked only when the tap
        // happens, so it may be set after the rows are bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(server);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null dataset gives zero rows instead of throwing.
        return mDataset == null ? 0 : mDataset.size();
    }

    /**
     * A null state, and any state other than playing, error, connecting or buffering (for example
     * paused or stopped), maps to an empty label.
     */
    private String stateText(PlaybackStateCompat state) {
        if (state == null) {
            return "";
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                return connectedText;
            case PlaybackStateCompat.STATE_ERROR:
                return errorText;
            case PlaybackStateCompat.STATE_CONNECTING:
                return connectingText;
            case PlaybackStateCompat.STATE_BUFFERING:
                return bufferingText;
            default:
                return "";
        }
    }

    static class ServerViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView;
        private TextView statusTextView;

        ServerViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.serverCellName);
            statusTextView = v.findViewById(R.id.serverCellStatus);
        }
    }
}
