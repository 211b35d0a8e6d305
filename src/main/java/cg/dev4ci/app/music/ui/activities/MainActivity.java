/*
 * Hosts the app's main screens in one activity and switches between them by frame number, taken
 * from the launching or re-delivered intent and from action bar items. Frames other than 3 replace
 * the fragment in the frame container, while frame 3 hides that container and shows a ViewPager
 * instead. A play-mode button handler saves the chosen mode and moves the tint among the mode
 * buttons.
 */
package cg.dev4ci.app.music.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.adapter.TabPagerAdapter;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.ui.fragments.BaseRecyclerFragment;
import cg.dev4ci.app.music.ui.fragments.ListsFragment;
import cg.dev4ci.app.music.ui.fragments.NowPlayingFragment;
import cg.dev4ci.app.music.ui.fragments.TracksFragment;

/**
 * Shows one screen at a time, switched from the action bar: 0 tracks, 1 now playing, 2 playlists
 * and 3 help and about, the page of TabPagerAdapter in mode 2.
 */
public class MainActivity extends AppCompatActivity implements BaseRecyclerFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showFrame(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns this intent from now on, not the one that first created
        // the activity.
        setIntent(intent);
        showFrame(intent);
    }

    private void showFrame(Intent intent) {
        // The _nowPlaying flag wins over _frame: an intent carrying both, say with _frame 2, still
        // shows frame 1. With neither extra, frame 0 is shown.
        showFrame(intent.getBooleanExtra("_nowPlaying", false) ? 1 : intent.getIntExtra("_frame", 0));
    }

    private void showFrame(int frame) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The pager and the frame container take turns being visible, so exactly one of them
        // shows.
        pager.setVisibility(frame == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.frame).setVisibility(frame == 3 ? View.GONE : View.VISIBLE);
        if (frame == 3) {
            // The adapter is set once and kept, so coming back to frame 3 reuses the pages already
            // created.
            if (pager.getAdapter() == null)
                pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), 2));
        } else {
            // Any number other than 1, 2 or 3, such as 0 or 7, gives the tracks list. Each call
            // builds a fresh fragment rather than reusing the one already shown.
            Fragment fragment = frame == 1 ? new NowPlayingFragment()
                    : frame == 2 ? new ListsFragment() : new TracksFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                startActivity(new Intent(this, TrackFilterActivity.class));
                return true;
            case R.id.action_tracks:
                showFrame(0);
                return true;
            case R.id.action_now_playing:
                showFrame(1);
                return true;
            case R.id.action_lists:
                showFrame(2);
                return true;
            case R.id.action_help:
                showFrame(3);
                return true;
        }
        // Menu items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A play-mode button of the now playing screen: the mode is saved as the button's resource
     * name, the form that ControlIds reads, and the tint moves to the button.
     */
    public void playMode_onClick(View view) {
        PlaylistDb.saveOption(this, "SYS_PLAY_MODE", getResources().getResourceEntryName(view.getId()));
        // Each child of the buttons' parent must be an ImageView, or the cast throws. Clearing
        // every one leaves the tint on the tapped button only.
        ViewGroup buttons = (ViewGroup) view.getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((ImageView) buttons.getChildAt(i)).clearColorFilter();
        }
        ((ImageView) view).setColorFilter(Color.parseColor("#757575"));
    }
}
