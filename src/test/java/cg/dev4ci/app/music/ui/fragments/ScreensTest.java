/*
 * Exercises MainActivity's non-track screens and PlayListActivity. Each test seeds PlaylistDb
 * directly, opens a screen through its options menu item and then acts on views as a user would.
 * open builds the activity and selects the menu item, shown fetches the fragment in R.id.frame,
 * act fires an action-mode item, and answer fills in and confirms the latest dialog. Each helper
 * idles the main looper afterwards, so fragment transactions, list updates and dialogs settle
 * before the next assertion.
 */
package cg.dev4ci.app.music.ui.fragments;

import static cg.dev4ci.app.music.ui.fragments.TracksTest.find;
import static cg.dev4ci.app.music.ui.fragments.TracksTest.queue;
import static host.AppHost.AURORA;
import static host.AppHost.BLUE;
import static host.AppHost.COPPER;
import static host.AppHost.NIGHT;
import static host.AppHost.app;
import static host.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.ui.activities.MainActivity;
import cg.dev4ci.app.music.ui.activities.PlayListActivity;
import cg.dev4ci.app.music.util.ControlIds;
import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The now playing, playlists and help screens of MainActivity, and PlayListActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        AppHost.installMediaLibrary("stubs/tracks.txt");
        // Activities here are built directly rather than through the splash screen, so the tables
        // are created up front.
        PlaylistDb.createTables(app());
    }

    private static MainActivity open(int menuItem) {
        // setup runs the activity through create, start and resume, so the default screen is in
        // place before the menu item swaps it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(menuItem));
        // Lets the fragment transaction committed by the menu item run before the caller looks up
        // views.
        AppHost.idle();
        return main;
    }

    private static BaseRecyclerFragment shown(MainActivity main) {
        // Used on list screens only; the fragment there must be a BaseRecyclerFragment, or the
        // cast throws.
        return (BaseRecyclerFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void act(BaseRecyclerFragment fragment, int action) {
        // A long click must already have started the fragment's action mode; otherwise actionMode
        // is null and this throws. The item is looked up by id in that mode's menu.
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(action));
        AppHost.idle();
    }

    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types into the first EditText found depth-first in the dialog, then confirms with the
        // positive button.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void nowPlayingPlaysRemovesSearchesAndSavesThePlayMode() {
        PlaylistDb.addToNowPlaying(app(), BLUE);
        // The queue order is Blue Morning then Night Train, so row 1 is Night Train and the play
        // intent carries index 1.
        PlaylistDb.addToNowPlaying(app(), NIGHT);
        // A play mode that an older build saved as a view id, now another view's.
        PlaylistDb.saveOption(app(), "SYS_PLAY_MODE", String.valueOf(R.id.empty_view));
        MainActivity main = open(R.id.action_now_playing);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lstNowPlaying);
        list.getChildAt(1).performClick();
        assertEquals(1, shadowOf(app()).getNextStartedService().getIntExtra("EXTRA_TRACK_INDEX", -1));

        find(main.getWindow().getDecorView(), SearchView.class).setQuery("night", false);
        AppHost.idle();
        // The search leaves one row, so row 0 below is Night Train, not Blue Morning.
        assertEquals("Night Train | Ann Lake | Harbour Lights | 04:02 |\n", rows(list));

        list.getChildAt(0).performLongClick();
        // Removing the selected row deletes Night Train from the queue and leaves Blue Morning.
        act(shown(main), R.id.action_remove);
        assertEquals(1, queue().size());
        assertEquals("Blue Morning", queue().get(0).getTitle());

        // A mode of no button here shows repeat; a tap saves the button's name and moves the tint to it.
        ImageView repeat = (ImageView) main.findViewById(R.id.btnRepeat);
        ImageView shuffle = (ImageView) main.findViewById(R.id.btnShuffle);
        // A set color filter is the tint. Repeat carries it even though the saved mode names no
        // button on this screen.
        assertNotNull(repeat.getColorFilter());
        shuffle.performClick();
        // The stored value is the shuffle button's name from ControlIds, not its view id.
        assertEquals(ControlIds.shuffleButtonId, PlaylistDb.getOptionValue(app(), "SYS_PLAY_MODE"));
        assertNotNull(shuffle.getColorFilter());
        assertNull(repeat.getColorFilter());
    }

    @Test
    public void playlistsAreListedOnceEachMergedRemovedAndOpened() throws Exception {
        // Evening gets its two tracks through separate calls, yet the list shows it as one row.
        PlaylistDb.addToList(app(), "Evening", BLUE);
        PlaylistDb.addToList(app(), "Morning", COPPER);
        PlaylistDb.addToList(app(), "Evening", AURORA);
        MainActivity main = open(R.id.action_lists);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lstLists);
        // Durations add up per list: Evening is 03:05 + 01:02:05 = 01:05:10, and Morning holds
        // Copper Sky alone at 03:21.
        assertEquals("Evening | 2 tracks | 01:05:10 |\nMorning | 1 tracks | 03:21 |\n", rows(list));

        find(main.getWindow().getDecorView(), SearchView.class).setQuery("morn", false);
        AppHost.idle();
        assertEquals("Morning | 1 tracks | 03:21 |\n", rows(list));
        // A tap stores the list name in PlayListActivity's static field and starts that activity.
        list.getChildAt(0).performClick();
        assertEquals("Morning", PlayListActivity.playlistName);
        assertEquals(PlayListActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Clearing the search brings both lists back for the merge.
        find(main.getWindow().getDecorView(), SearchView.class).setQuery("", false);
        AppHost.idle();

        list.getChildAt(0).performLongClick();
        act(shown(main), R.id.action_selectall);
        act(shown(main), R.id.action_merge);
        answer("All");
        // The merge replaces both lists with one named All: 2 + 1 = 3 tracks, and 01:05:10 + 03:21
        // = 01:08:31.
        assertEquals("All | 3 tracks | 01:08:31 |\n", rows(list));

        list.getChildAt(0).performLongClick();
        act(shown(main), R.id.action_remove);
        // With the last list removed, no rows remain and the empty view shows.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aTapInAPlaylistLoadsItIntoTheQueueAndPlaysThatTrack() throws Exception {
        // Copper Sky is queued first, to show that the tap replaces the queue with the playlist's
        // tracks.
        PlaylistDb.addToNowPlaying(app(), COPPER);
        PlaylistDb.addToList(app(), "Evening", BLUE);
        PlaylistDb.addToList(app(), "Evening", AURORA);
        // The activity reads which list to show from this static field, so it is set before the
        // start.
        PlayListActivity.playlistName = "Evening";
        PlayListActivity activity = (PlayListActivity) AppHost.startActivity(new Intent(app(), PlayListActivity.class));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lstTracks);
        assertEquals("Blue Morning | Ann Lake | Harbour Lights | 03:05 |\n"
                + "Aurora | Cleo Vance | Northern | 01:02:05 |\n", rows(list));
        list.getChildAt(1).performClick();
        assertEquals(2, queue().size());
        assertEquals("Aurora", queue().get(1).getTitle());
        // Row 1 is Aurora, the list's second track. The queue now holds just the list's two
        // tracks, and play starts at index 1.
        assertEquals(1, shadowOf(app()).getNextStartedService().getIntExtra("EXTRA_TRACK_INDEX", -1));
    }

    @Test
    public void helpRowsOpenPagesInABrowserAndCopyTheContactAddress() {
        MainActivity main = open(R.id.action_help);
        // The help screen is a pager, not a list, so shown is not used here.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
        // MaterialRippleLayout hands a tap on to its child, which holds the listener.
        ((ViewGroup) main.findViewById(R.id.layout_4)).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The contact row puts the address on the clipboard and confirms with a toast.
        assertEquals("contact@team.example", clipboard.getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) main.findViewById(R.id.layout_p)).getChildAt(0).performClick();
        // The policy row opens its page with a plain VIEW intent, which is left to a browser.
        Intent browse = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://policy.example/policy/privacy_policy_smp.html", browse.getDataString());
    }

    @Test
    public void bannersShowWhenTheirRemoteFlagIsTrue() {
        for (int screen : new int[]{R.id.action_tracks, R.id.action_now_playing, R.id.action_lists}) {
            // Each screen gets a fresh activity, so no banner state carries over from the screen
            // checked before.
            MainActivity main = open(screen);
            assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        }
    }
}
