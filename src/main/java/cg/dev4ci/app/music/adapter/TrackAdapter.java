/*
 * Binds track entries into list rows with selection highlighting, text fields and circular album
 * art, on top of SelectableListAdapter's filtering and selection. The constructor creates one
 * CropCircleTransform, which every bind reuses. onCreateViewHolder inflates list_item_track and
 * caches its views in TrackViewHolder. onBindViewHolder resolves the view position through the
 * filter with getItem before filling the row. findMatchingPositions, called from the base
 * applyFilter, returns the data indices of tracks whose title, artist or album contains the
 * filter.
 */
package cg.dev4ci.app.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.util.transform.CropCircleTransform;
import cg.dev4ci.app.music.playlist.TrackData;
import cg.dev4ci.app.music.storage.Dialogs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends SelectableListAdapter<TrackData, TrackAdapter.TrackViewHolder> {

    private final CropCircleTransform circleTransform;

    public TrackAdapter(Context context, List<TrackData> tracks) {
        super(context, tracks);
        circleTransform = new CropCircleTransform(context);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.list_item_track, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        TrackData track = getItem(position);
        // The background is cleared when the row is unselected, because rows are recycled and
        // would otherwise keep another item's selection color.
        if (selectedPositions != null && selectedPositions.get(position, false))
            holder.itemView.setBackgroundResource(R.color.colorSelection);
        else
            holder.itemView.setBackgroundResource(0);
        holder.titleView.setText(track.getTitle());
        holder.authorView.setText(track.getArtist());
        holder.albumView.setText(track.getAlbum());
        holder.durationView.setText(Dialogs.formatDuration(track.getDuration()));
        // Album art is loaded into photoView with the shared circleTransform.
        Glide.with(getContext())
                .load(track.getAlbumArtUri())
                .asBitmap()
                .transform(new Transformation[]{circleTransform})
                .placeholder(R.mipmap.track)
                .error(R.mipmap.track)
                .into(holder.photoView);
    }

    @Override
    public List<Integer> findMatchingPositions(String filter)
    {
        // Lowercasing makes the match case-insensitive, so "beat" finds the artist "The Beatles".
        // An empty string here yields no matches, unlike applyFilter, which resets the filter for
        // "" before reaching this method.
        filter = filter.toLowerCase();

        // Loop through items and find matches
        List<Integer> matches = new ArrayList<>();
        for(int i = 0; i < getDataSize(); i++) {
            TrackData data = getItems().get(i);
            if (filter != null && !filter.equals("") &&
                    (data.getTitle().toLowerCase().contains(filter) ||
                     data.getArtist().toLowerCase().contains(filter) ||
                     data.getAlbum().toLowerCase().contains(filter)))
                matches.add(i);
        }

        return matches;
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView albumView;
        TextView durationView;
        ImageView photoView;
        public TrackViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            authorView = (TextView) itemView.findViewById(R.id.txtAuthor);
            albumView = (TextView) itemView.findViewById(R.id.txtAlbum);
            durationView = (TextView) itemView.findViewById(R.id.txtDuration);
            photoView = (ImageView) itemView.findViewById(R.id.imgPhoto);
        }
    }
}
