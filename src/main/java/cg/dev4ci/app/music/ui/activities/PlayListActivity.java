package cg.dev4ci.app.music.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.adapter.TrackAdapter;
import cg.dev4ci.app.music.common.support.ItemClickSupport;
import cg.dev4ci.app.music.services.PlayerService;
import cg.dev4ci.app.music.storage.PlaylistDb;

/**
 * Shows the tracks of one playlist; a tap loads the list into the now playing queue and plays
 * that track.
 */
public class PlayListActivity extends Activity implements ItemClickSupport.OnItemClickListener {

    /**
     * Set by ListsFragment before it starts this activity.
     */
    public static String playlistName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);

        ((TextView) findViewById(R.id.txtTitle)).setText(playlistName);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.lstTracks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TrackAdapter(this, PlaylistDb.getList(this, playlistName).getTracks()));
        ItemClickSupport.attach(recyclerView).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        // The queue holds the list in the same order as the rows, so the row is the queue index.
        PlaylistDb.loadListToNowPlaying(this, playlistName);
        PlayerService.startPlayingTrack(this, position);
    }
}
