/*
 * Drives the tracks list of MainActivity, the default screen, through one activity controller per
 * test. The controller is kept in a field, so a test can pause and resume it to make the screen
 * reload after the library or a saved option changes. Rows are compared as text through
 * AppHost.rows, and the queue is read back from PlaylistDb through queue. find and queue are
 * static and package-visible so that ScreensTest reuses them; click presses a button of
 * TrackFilterActivity by its label.
 */
package cg.dev4ci.app.music.ui.fragments;

import static host.AppHost.app;
import static host.AppHost.idleUntil;
import static host.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.playlist.TrackData;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.ui.activities.MainActivity;
import cg.dev4ci.app.music.ui.activities.TrackFilterActivity;
import host.AppHost;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tracks screen of MainActivity: the list, playing, search, selection and the filter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TracksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> main;
    /**
     * Read again after pause and resume, so the tests rely on the screen keeping this same view.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppHost.installMediaLibrary("stubs/tracks.txt");
        PlaylistDb.createTables(app());
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("_frame", 0)).setup();
        // The list is looked up once setup has attached the tracks fragment; idle then lets the
        // rows load.
        list = (RecyclerView) main.get().findViewById(R.id.lstTracks);
        AppHost.idle();
    }

    static TracksFragment fragment(MainActivity main) {
        return (TracksFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, parents before children and in child order. The view itself counts
        // as a match, and null comes back when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static List<TrackData> queue() {
        // An empty search string returns the whole queue, in queue order.
        return PlaylistDb.searchNowPlaying(app(), "");
    }

    @Test
    public void listsTheTracksSortedWithRoundAlbumArt() throws Exception {
        // Blue Morning and Night Train share an artist and an album. A duration over an hour gains
        // an hours field, as with Aurora's 01:02:05.
        assertEquals("Blue Morning | Ann Lake | Harbour Lights | 03:05 |\n"
                + "Night Train | Ann Lake | Harbour Lights | 04:02 |\n"
                + "Copper Sky | Ben Stone | Dust Roads | 03:21 |\n"
                + "Aurora | Cleo Vance | Northern | 01:02:05 |\n", rows(list));
        // The 80x60 album image comes cut to a 60x60 circle.
        ImageView art = (ImageView) list.getChildAt(0).findViewById(R.id.imgPhoto);
        // The crop finishes off the main thread, so this waits, for up to 3 s, until the bitmap is
        // 60 wide.
        idleUntil(() -> ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == 60);
        assertEquals(60, ((BitmapDrawable) art.getDrawable()).getBitmap().getHeight());
        assertEquals(View.GONE, main.get().findViewById(R.id.empty_view).getVisibility());

        // An empty tracks file gives a library with no tracks.
        File none = folder.newFile("none.txt");
        AppHost.installMediaLibrary(none.getPath());
        // Pausing and then resuming makes the screen query the library again.
        main.pause().resume();
        AppHost.idle();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aTapMakesTheTrackTheOnlyQueueEntryAndPlaysIt() {
        PlaylistDb.addToNowPlaying(app(), AppHost.AURORA);
        // Row 2 is Copper Sky in the sorted order, and the Aurora queued before is dropped.
        list.getChildAt(2).performClick();
        assertEquals(1, queue().size());
        assertEquals("Copper Sky", queue().get(0).getTitle());
        Intent play = shadowOf(app()).getNextStartedService();
        assertEquals("ACTION_PLAY_TRACKS", play.getAction());
        // Index 0, because the tapped track is now the queue's only entry.
        assertEquals(0, play.getIntExtra("EXTRA_TRACK_INDEX", -1));
    }

    @Test
    public void searchFiltersAsOneTypesAndClearingShowsAll() {
        SearchView search = find(main.get().getWindow().getDecorView(), SearchView.class);
        // A lower-case query still matches "Ann Lake", so matching ignores case, and both Ann Lake
        // tracks remain.
        search.setQuery("ann", false);
        AppHost.idle();
        assertEquals(2, list.getChildCount());
        // "dust" matches the album Dust Roads, so search covers albums as well as artists.
        search.setQuery("dust", false);
        AppHost.idle();
        assertEquals("Copper Sky | Ben Stone | Dust Roads | 03:21 |\n", rows(list));
        search.setQuery("", false);
        AppHost.idle();
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void selectedTracksGoToTheQueueOrToAPlaylist() {
        TracksFragment tracks = fragment(main.get());
        // The long click starts the action mode with row 0 selected. In that mode, a plain tap on
        // row 3 adds that row to the selection instead of playing it.
        list.getChildAt(0).performLongClick();
        list.getChildAt(3).performClick();
        AppHost.idle();
        assertEquals("2 selected", tracks.actionMode.getTitle());
        tracks.onActionItemClicked(tracks.actionMode, tracks.actionMode.getMenu().findItem(R.id.action_addToNowPlaying));
        // Selected tracks are appended in list order: Blue Morning, then Aurora.
        assertEquals("Blue Morning", queue().get(0).getTitle());
        assertEquals("Aurora", queue().get(1).getTitle());
        AppHost.idle();

        // Saves a playlist, so the name field below offers it as a suggestion.
        PlaylistDb.addToList(app(), "Evening", AppHost.AURORA);
        list.getChildAt(2).performLongClick();
        tracks.onActionItemClicked(tracks.actionMode, tracks.actionMode.getMenu().findItem(R.id.action_selectall));
        // Select all counts every row shown, which is four with no search.
        assertEquals("4 selected", tracks.actionMode.getTitle());
        tracks.onActionItemClicked(tracks.actionMode, tracks.actionMode.getMenu().findItem(R.id.action_addToList));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView name = find(dialog.getWindow().getDecorView(), AutoCompleteTextView.class);
        // Existing list names feed the field's suggestions.
        assertEquals("Evening", name.getAdapter().getItem(0));
        name.setText("Road");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Typing a new name and confirming creates that list with all four selected tracks.
        assertEquals(4, PlaylistDb.getList(app(), "Road").getTrackCount());

        // Select all takes the rows that a search shows.
        PlaylistDb.clearNowPlaying(app());
        // The search leaves the two Ann Lake rows.
        find(main.get().getWindow().getDecorView(), SearchView.class).setQuery("ann", false);
        AppHost.idle();
        list.getChildAt(1).performLongClick();
        tracks.onActionItemClicked(tracks.actionMode, tracks.actionMode.getMenu().findItem(R.id.action_selectall));
        tracks.onActionItemClicked(tracks.actionMode, tracks.actionMode.getMenu().findItem(R.id.action_addToNowPlaying));
        // Only the two rows shown were selected and queued, not all four tracks.
        assertEquals(2, queue().size());
    }

    @Test
    public void theFilterScreenLimitsTheTracksToTheTickedNames() throws Exception {
        // A filter that an older build saved as a view id, now another view's, opens on All.
        PlaylistDb.saveOption(app(), "SYS_TRACK_FILTER", String.valueOf(R.id.lstItems));
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // Robolectric runs no started activity by itself, so the intent queued by the menu item is
        // run here.
        TrackFilterActivity filter = (TrackFilterActivity) AppHost.startActivity(shadowOf(app()).getNextStartedActivity());
        LinearLayout names = (LinearLayout) filter.findViewById(R.id.lstItems);
        // No names are listed while the filter is on All.
        assertEquals(0, names.getChildCount());
        filter.findViewById(R.id.rbArtist).performClick();
        // Artist mode lists the artists by name, so rows 1 and 2 are Ben Stone and Cleo Vance.
        assertEquals("Ann Lake", ((CheckBox) names.getChildAt(0)).getText());
        ((CheckBox) names.getChildAt(1)).setChecked(true);
        ((CheckBox) names.getChildAt(2)).setChecked(true);
        click(filter, "OK");
        // OK saves the filter and closes the screen.
        assertTrue(filter.isFinishing());
        // The main screen applies the saved filter when it resumes, so only Ben Stone's and Cleo
        // Vance's tracks remain.
        main.pause().resume();
        AppHost.idle();
        assertEquals("Copper Sky | Ben Stone | Dust Roads | 03:21 |\n"
                + "Aurora | Cleo Vance | Northern | 01:02:05 |\n", rows(list));

        // Opened again it shows the saved filter; Cancel keeps it.
        filter = (TrackFilterActivity) AppHost.startActivity(new Intent(app(), TrackFilterActivity.class));
        names = (LinearLayout) filter.findViewById(R.id.lstItems);
        // Ben Stone's box is ticked again from the saved filter.
        assertTrue(((CheckBox) names.getChildAt(1)).isChecked());
        filter.findViewById(R.id.rbAlbum).performClick();
        ((CheckBox) names.getChildAt(0)).setChecked(true);
        click(filter, "Cancel");
        main.pause().resume();
        AppHost.idle();
        // Still the two rows of the first filter, because Cancel discarded the album choice.
        assertEquals(2, list.getChildCount());
    }

    static void click(TrackFilterActivity activity, String text) {
        // The buttons sit in the last child of lstItems' grandparent, so this depends on that
        // layout nesting.
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.lstItems).getParent().getParent();
        buttons = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) buttons.getChildAt(i).performClick();
    }
}
