/*
 * Exercises the playback service and its floating mini player under Robolectric, driving them the
 * way the app does: through PlayerService's static helpers, service intents and clicks on the
 * widget's views. Each test starts with a queue of three tracks, Blue Morning, Night Train and
 * Copper Sky at indices 0 to 2. Results are read back from the service's current track and from
 * the overlay windows the shadow window manager holds. Time passes through the main looper,
 * AppHost.idleUntil and, in places, Thread.sleep.
 */
package cg.dev4ci.app.music.services;

import static host.AppHost.BLUE;
import static host.AppHost.COPPER;
import static host.AppHost.NIGHT;
import static host.AppHost.app;
import static host.AppHost.idleUntil;
import static host.AppHost.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.ui.activities.MainActivity;
import cg.dev4ci.app.music.ui.activities.SelectPlaylistActivity;
import cg.dev4ci.app.music.ui.fragments.NowPlayingFragment;
import cg.dev4ci.app.music.util.ControlIds;
import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The playback service and its floating mini player, as the app drives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        AppHost.installMediaLibrary("stubs/tracks.txt");
        PlaylistDb.createTables(app());
        // The queue order BLUE, NIGHT, COPPER is what every index in the tests relies on.
        for (String path : new String[]{BLUE, NIGHT, COPPER}) PlaylistDb.addToNowPlaying(app(), path);
    }

    private static void play(int index) {
        PlayerService.startPlayingTrack(app(), index);
        // Starting the service only queues the request; runService is called so it is handled
        // before any assertion.
        runService();
    }

    private static String playing() {
        return PlayerService.getCurrentTrack().getTitle();
    }

    /**
     * The mini player's windows: the overlay windows that hold its controls.
     */
    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // Copied, so the filter below does not change the shadow's own list.
        List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        // Only windows containing widget_controls count, so any other window is left out.
        windows.removeIf(window -> window.findViewById(R.id.widget_controls) == null);
        return windows;
    }

    private static View widget(int id) {
        // Tests assume one mini player window; with none, get(0) throws IndexOutOfBoundsException.
        return windows().get(0).findViewById(id);
    }

    private static String playPause() {
        return ((Button) widget(R.id.widget_play_pause)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Each call obtains a fresh event with down time 0 and meta state 0 and dispatches it
        // straight to the given view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void playsTheEntryAtTheIndexAndShowsItInTheMiniPlayer() throws Exception {
        play(1);
        assertEquals("Night Train", playing());
        assertEquals(1, windows().size());
        assertEquals("Pause", playPause());
        ProgressBar progress = (ProgressBar) widget(R.id.widget_progress);
        // The bar's maximum is the duration the service passed to setDuration.
        assertEquals(242000, progress.getMax());
        idleUntil(() -> progress.getProgress() > 0);
        assertTrue(progress.getProgress() > 0);
        // The album's image, cut round by CropCircleTransform: transparent corner, filled centre.
        ImageView cover = (ImageView) widget(R.id.widget_cover);
        idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);
        Bitmap round = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // Shifting right by 24 keeps the alpha byte of the ARGB pixel; 0 means the corner is fully
        // transparent.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        // Pixel 30, 30 is the centre of the 60-pixel-wide bitmap.
        assertEquals(0xFFE67E22, round.getPixel(30, 30));
    }

    @Test
    public void aRequestForAnotherIndexAfterAPausePlaysThatIndex() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the service creates is collected, so the first one can be checked
        // after the switch.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        play(0);
        widget(R.id.widget_play_pause).performClick();
        assertEquals("Play", playPause());
        play(2);
        assertEquals("Copper Sky", playing());
        assertEquals("Pause", playPause());
        // players.get(0) is the player made for index 0; END means it was released.
        assertEquals("the paused player is released", ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void controlsFollowThePlayMode() throws Exception {
        play(0);
        widget(R.id.widget_play_pause).performClick();
        assertEquals("Play", playPause());
        widget(R.id.widget_play_pause).performClick();
        assertEquals("Pause", playPause());
        assertEquals("Blue Morning", playing());
        ProgressBar progress = (ProgressBar) widget(R.id.widget_progress);
        idleUntil(() -> progress.getProgress() > 0);
        assertTrue("resumed, the position is shown again", progress.getProgress() > 0);

        // No mode saved yet is repeat, the mode that the now playing screen shows.
        widget(R.id.widget_next).performClick();
        assertEquals("Night Train", playing());
        widget(R.id.widget_previous).performClick();
        assertEquals("Blue Morning", playing());
        // Previous from Blue Morning, index 0, wraps to the last index, 2, which is Copper Sky.
        widget(R.id.widget_previous).performClick();
        assertEquals("Copper Sky", playing());
        widget(R.id.widget_previous).performClick();
        assertEquals("Night Train", playing());
        widget(R.id.widget_next).performClick();
        assertEquals("Copper Sky", playing());
        // Next from index 2 wraps back to index 0.
        widget(R.id.widget_next).performClick();
        assertEquals("Blue Morning", playing());

        // In repeat one, next replays the current track.
        PlaylistDb.saveOption(app(), "SYS_PLAY_MODE", ControlIds.repeatOneButtonId);
        widget(R.id.widget_next).performClick();
        assertEquals("Blue Morning", playing());

        PlaylistDb.saveOption(app(), "SYS_PLAY_MODE", ControlIds.shuffleButtonId);
        widget(R.id.widget_next).performClick();
        // Shuffle must choose a track other than the current one.
        assertNotEquals("Blue Morning", playing());
    }

    @Test
    public void holdingNextOrPreviousSeeksUntilReleased() throws Exception {
        play(2);
        View next = widget(R.id.widget_next);
        ProgressBar progress = (ProgressBar) widget(R.id.widget_progress);
        next.performLongClick();
        // The long press starts seeking forward; the wait ends once the bar reaches at least
        // 20000.
        idleUntil(() -> progress.getProgress() >= 20000);
        assertTrue(progress.getProgress() >= 20000);
        // ACTION_UP reaches onTouch, which clears heldButton and reports the release.
        touch(next, MotionEvent.ACTION_UP, 1, 1);
        // The position is shown each second; released, it stays where the seeking left it.
        Thread.sleep(1100);
        // Read after at least one update has shown the released position; the second read, a
        // second later, must match it.
        int released = progress.getProgress();
        Thread.sleep(1100);
        assertEquals(released, progress.getProgress());

        View previous = widget(R.id.widget_previous);
        previous.performLongClick();
        // Seeking backward must take the bar more than 5000 below where the forward hold stopped.
        idleUntil(() -> progress.getProgress() < released - 5000);
        touch(previous, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(progress.getProgress() < released - 5000);
        // Seeking back stays within the track instead of moving to the previous one.
        assertEquals("Copper Sky", playing());
    }

    @Test
    public void theEndOfATrackStartsTheNextUnlessInStopMode() throws Exception {
        play(0);
        // 185.5 seconds runs past the end of the first track, so in the default repeat mode the
        // second one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185500));
        assertEquals("Night Train", playing());
        assertEquals("Pause", playPause());

        PlaylistDb.saveOption(app(), "SYS_PLAY_MODE", ControlIds.stopButtonId);
        // 242.5 seconds runs past Night Train's 242000 maximum; in stop mode it stays current and
        // the button falls back to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(242500));
        assertEquals("Night Train", playing());
        assertEquals("Play", playPause());

        // Stopped, holding next seeks nothing and crashes nothing; a request plays again.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads during the hold are collected instead of ending the
        // run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        View next = widget(R.id.widget_next);
        next.performLongClick();
        Thread.sleep(700);
        touch(next, MotionEvent.ACTION_UP, 1, 1);
        // The previous handler is put back before asserting, so a failure does not leave the
        // collector installed.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(new ArrayList<>(), crashes);
        play(0);
        // Index 0 is requested, so Blue Morning plays even though Night Train was current.
        assertEquals("Blue Morning", playing());
        assertEquals("Pause", playPause());
    }

    @Test
    public void theMiniPlayerShowsHidesMovesAndIsRemoved() {
        play(0);
        // Sent with no extras, this intent hides the shown widget, but only once overlays may be
        // drawn.
        Intent hide = new Intent("ACTION_CHANGE_STATE", null, app(), PlayerService.class);
        app().startService(hide);
        runService();
        assertEquals("no overlay permission, no change", 1, windows().size());
        ShadowSettings.setCanDrawOverlays(true);
        app().startService(hide);
        runService();
        assertEquals(0, windows().size());
        PlayerService.sendWidgetVisibility(app(), true);
        runService();
        assertEquals(1, windows().size());

        // Dragged by the cover, it keeps its place for the next show.
        View cover = widget(R.id.widget_cover);
        touch(cover, MotionEvent.ACTION_DOWN, 10, 10);
        touch(cover, MotionEvent.ACTION_MOVE, 110, 60);
        touch(cover, MotionEvent.ACTION_UP, 110, 60);
        // Hide and show are both queued and handled by the single runService below.
        app().startService(hide);
        PlayerService.sendWidgetVisibility(app(), true);
        runService();
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        // The cover moved 100 right and 50 down, past the touch slop, so these values are the
        // first show's place plus that offset, kept through the saved position.
        assertEquals(200, place.x);
        assertEquals(150, place.y);

        // A touch outside collapses it to the cover, a tap on the cover expands it.
        touch(windows().get(0), MotionEvent.ACTION_OUTSIDE, -50, -50);
        assertEquals(View.GONE, widget(R.id.widget_controls).getVisibility());
        cover.performClick();
        assertEquals(View.VISIBLE, widget(R.id.widget_controls).getVisibility());

        // The remove control stays hidden until the service is told the widget is removable.
        assertEquals(View.GONE, widget(R.id.widget_remove).getVisibility());
        app().startService(new Intent("ACTION_CHANGE_REMOVABLE", null, app(), PlayerService.class)
                .putExtra("EXTRA_CHANGE_REMOVABLE", true));
        runService();
        widget(R.id.widget_remove).performClick();
        assertEquals(0, windows().size());
        assertNull("the service stopped itself", runService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(190000));
        // After 190 seconds the first track would have ended and moved on; still Blue Morning
        // means playback stopped along with the service.
        assertEquals("playback stopped", "Blue Morning", playing());
    }

    @Test
    public void thePlaylistButtonAddsThePlayingTrackToTheChosenList() throws Exception {
        play(1);
        widget(R.id.widget_playlist).performClick();
        Intent select = shadowOf(app()).getNextStartedActivity();
        // With no playlist yet, the chooser finishes at once and shows a toast.
        assertTrue(AppHost.startActivity(select).isFinishing());
        assertEquals("No playlist yet", ShadowToast.getTextOfLatestToast());

        PlaylistDb.addToList(app(), "Evening", BLUE);
        SelectPlaylistActivity activity = (SelectPlaylistActivity) AppHost.startActivity(select);
        ListView lists = (ListView) activity.findViewById(R.id.lstLists);
        // Row 0 is Evening, the only list.
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        assertEquals(2, PlaylistDb.getList(app(), "Evening").getTrackCount());
        // The playing Night Train is appended after Blue Morning, at index 1.
        assertEquals("Night Train", PlaylistDb.getList(app(), "Evening").getTracks().get(1).getTitle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnTheCoverBringsTheAppBackOnNowPlaying() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        play(0);
        widget(R.id.widget_cover).performClick();
        Intent back = shadowOf(app()).getNextStartedActivity();
        // Reordering to front brings back the running MainActivity rather than stacking another
        // one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Delivered through onNewIntent, the intent makes showFrame pick the now playing fragment.
        main.newIntent(back);
        AppHost.idle();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof NowPlayingFragment);
    }

    @Test
    public void aCallPausesAndItsEndResumes_unpluggedHeadphonesPause() {
        play(0);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing alone is enough to pause.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHost.idle();
        assertEquals("Play", playPause());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppHost.idle();
        assertEquals("Pause", playPause());
        assertEquals("Blue Morning", playing());

        // The broadcast sent when audio output is about to leave the headphones, as when they are
        // unplugged.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle();
        assertEquals("Play", playPause());
    }
}
