/*
 * Checks the two ways the app starts, both through the splash screen: a launcher intent, and a
 * view intent that carries an audio file's path. Each test runs against the library loaded in
 * setUp. AppHost.launch or open drives the splash screen, waits for the activity it starts,
 * delivers any commands sent to PlayerService and then runs that activity.
 */
package cg.dev4ci.app.music.ui.activities;

import static host.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.playlist.TrackData;
import cg.dev4ci.app.music.services.PlayerService;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.ui.fragments.TracksFragment;
import host.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starting the app: from the launcher, and with an audio file opened with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // The tracks file fills the media library and registers each file's duration with
        // ShadowMediaPlayer. No tables are created here, so the tables the first test reads come
        // from the launch itself.
        AppHost.installMediaLibrary("stubs/tracks.txt");
    }

    /**
     * Builds the intent sent when a file is opened with the app: ACTION_VIEW with the file URI as
     * data, aimed at the splash screen.
     */
    private static Intent view(String file) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(file)).setClass(app(), SplashScreenActivity.class);
    }

    @Test
    public void theLauncherCreatesTheTablesAndOpensTheTracksScreen() throws Exception {
        MainActivity main = AppHost.launch();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof TracksFragment);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lstTracks);
        // The four rows are the four files of stubs/tracks.txt, and Blue Morning sorts first.
        assertEquals(4, list.getChildCount());
        assertEquals("Blue Morning", AppHost.text(list.getChildAt(0), R.id.txtTitle));
        // A fresh start has no playlists.
        assertEquals(0, PlaylistDb.getListNames(app()).size());

        // Started again, as when back is pressed on the main screen, it opens the main screen again.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The first splash start launches MainActivity. It is taken off the started-activity queue
        // next, so the final check sees only what the restart starts.
        AppHost.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        shadowOf(app()).getNextStartedActivity();
        // Pause, stop and restart stand for coming back to the splash screen from the main screen.
        splash.pause().stop().restart();
        AppHost.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOpenedAudioFileIsQueuedAloneAndPlayed_oneTheLibraryLacksIsSkipped() throws Exception {
        AppHost.launch();
        // Aurora is queued beforehand, so the checks below show that the opened file replaced the
        // queue rather than being appended to it.
        PlaylistDb.addToNowPlaying(app(), AppHost.AURORA);
        assertTrue(AppHost.open(view("file:///sdcard/Music/copper_sky.mp3")) instanceof MainActivity);
        List<TrackData> queue = PlaylistDb.searchNowPlaying(app(), "");
        assertEquals(1, queue.size());
        assertEquals("Copper Sky", queue.get(0).getTitle());
        // open has already delivered the service commands, so PlayerService holds the opened track
        // as current.
        assertEquals("Copper Sky", PlayerService.getCurrentTrack().getTitle());

        // A path with no library entry leaves the queue as it was.
        assertTrue(AppHost.open(view("file:///sdcard/Music/missing.mp3")) instanceof MainActivity);
        assertEquals("Copper Sky", PlaylistDb.searchNowPlaying(app(), "").get(0).getTitle());
    }
}
