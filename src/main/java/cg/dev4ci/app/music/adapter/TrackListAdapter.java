/*
 * Fills track rows with title, artist, album, duration and circular album art, using the same
 * list_item_track layout as TrackAdapter, and relies on SelectableListAdapter for filtering and
 * selection. A single CropCircleTransform is built in the constructor and shared by all binds.
 * onCreateViewHolder caches each row's views in TrackListViewHolder. onBindViewHolder resolves the
 * view position to a track with getItem. findMatchingPositions serves the base applyFilter by
 * returning the data indices of tracks whose title, artist or album contains the filter text.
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

public class TrackListAdapter extends SelectableListAdapter<TrackData, TrackListAdapter.TrackListViewHolder> {

    private final CropCircleTransform circleTransform;

    public TrackListAdapter(Context context, List<TrackData> tracks) {
        super(context, tracks);
        circleTransform = new CropCircleTransform(context);
    }

    @Override
    public TrackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.list_item_track, parent, false);
        return new TrackListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackListViewHolder holder, int position) {
        // Unselected rows are set back to background 0 so that a recycled row drops the highlight
        // left by an earlier item.
        if (selectedPositions != null && selectedPositions.get(position, false))
            holder.itemView.setBackgroundResource(R.color.colorSelection);
        else
            holder.itemView.setBackgroundResource(0);
        // With filtered positions [0, 4], view position 1 binds data track 4; with no filter, view
        // and data positions are equal.
        TrackData track = getItem(position);
        holder.titleView.setText(track.getTitle());
        holder.authorView.setText(track.getArtist());
        holder.albumView.setText(track.getAlbum());
        holder.durationView.setText(Dialogs.formatDuration(track.getDuration()));
        // Loads album art into photoView through the shared circleTransform.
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
        filter = filter.toLowerCase();

        // Loop through items and find matches
        List<Integer> matches = new ArrayList<>();
        for(int i = 0; i < getDataSize(); i++) {
            TrackData data = getItems().get(i);
            // Any one of title, artist or album can match, case-insensitively. For example, "live"
            // matches the album "Live at Home". An empty filter adds no indices, so the result is
            // an empty list.
            if (filter != null && !filter.equals("") &&
                    (data.getTitle().toLowerCase().contains(filter) ||
                            data.getArtist().toLowerCase().contains(filter) ||
                            data.getAlbum().toLowerCase().contains(filter)))
                matches.add(i);
        }

        return matches;
    }

    static class TrackListViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView albumView;
        TextView durationView;
        ImageView photoView;
        public TrackListViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            authorView = (TextView) itemView.findViewById(R.id.txtAuthor);
            albumView = (TextView) itemView.findViewById(R.id.txtAlbum);
            durationView = (TextView) itemView.findViewById(R.id.txtDuration);
            photoView = (ImageView) itemView.findViewById(R.id.imgPhoto);
        }
    }
}
