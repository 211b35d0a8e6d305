/*
 * Binds playlist entries into RecyclerView rows, on top of the filtering and selection state kept
 * by SelectableListAdapter. onCreateViewHolder inflates a row and caches its text views in
 * PlaylistViewHolder. onBindViewHolder resolves the view position to a playlist through getItem
 * and fills in the title, track count and total duration. findMatchingPositions is called from the
 * base applyFilter and returns the data indices of playlists whose titles contain the filter.
 */
package cg.dev4ci.app.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cg.dev4ci.app.music.MainApp;
import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.playlist.PlaylistData;
import cg.dev4ci.app.music.storage.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends SelectableListAdapter<PlaylistData, PlaylistAdapter.PlaylistViewHolder> {

    public PlaylistAdapter(Context context, List<PlaylistData> playlist) {
        super(context, playlist);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.list_item_play_list, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        // Selection is looked up by view position. An unselected row is reset to background 0
        // because rows are recycled and would otherwise keep a previous item's selection color.
        if (selectedPositions != null && selectedPositions.get(position, false))
            holder.itemView.setBackgroundResource(R.color.colorSelection);
        else
            holder.itemView.setBackgroundResource(0);
        // getItem maps through the active filter, so with filtered positions [2, 5], view position
        // 1 binds data item 5.
        PlaylistData data = getItem(position);
        holder.titleView.setText(data.getTitle());
        holder.trackCountView.setText(MainApp.getAppContext().getResources().getString(R.string.label_tracks, data.getTrackCount()));
        holder.durationView.setText(Dialogs.formatDuration(data.getTotalDuration()));
    }

    @Override
    public List<Integer> findMatchingPositions(String filter)
    {
        // Lowercasing both sides makes the match case-insensitive, so "ROCK" matches the title
        // "Classic Rock".
        filter = filter.toLowerCase();

        // Playlists are matched by name
        List<Integer> matches = new ArrayList<>();
        for(int i = 0; i < getDataSize(); i++) {
            if (getItems().get(i).getTitle().toLowerCase().contains(filter))
                matches.add(i);
        }
        return matches;
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView trackCountView;
        TextView durationView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so each bind reuses these references instead of
            // searching the row again.
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            trackCountView = (TextView) itemView.findViewById(R.id.txtTrackCount);
            durationView = (TextView) itemView.findViewById(R.id.txtTotalDuration);
        }
    }
}
