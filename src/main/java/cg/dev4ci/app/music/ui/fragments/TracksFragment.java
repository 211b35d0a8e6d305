/*
 * Lists the device's songs in the base class's RecyclerView, optionally limited to chosen artists
 * or albums, with a banner ad alongside. A tap replaces the now-playing list with that one track
 * and starts playback from its first entry. A long press opens the track action mode; after that,
 * taps toggle selection, and the menu adds the selected tracks to now playing or to a named list,
 * or selects all. Search text filters the adapter. The banner is loaded when the view is created
 * and again once Remote Config fetches, and the music_bloc_track flag decides whether a loaded
 * banner is made visible.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.adapter.TrackListAdapter;
import cg.dev4ci.app.music.util.ControlIds;
import cg.dev4ci.app.music.storage.Dialogs;
import cg.dev4ci.app.music.storage.MediaQuery;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.services.PlayerService;
import cg.dev4ci.app.music.ui.callback.InputCallback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Composition : contient la recycler view avec utilisation de l'objet MediaQuery (Les morceaux de musique)
 * @see MediaQuery
 *
 * Cette fragment est composé de :
 *      * une recycler view
 *      * une banniere publicitaire
 *
 */
public class TracksFragment extends BaseRecyclerFragment implements SearchView.OnQueryTextListener {

    public static final String TAG = TracksFragment.class.getSimpleName();

    /**
     * Filled by ButterKnife.bind in onCreateView, which must happen before loadBannerAd uses it.
     */
    @BindView(R.id.adView) AdView mAdView;

    private FirebaseRemoteConfig remoteConfig;

    public TracksFragment() {
    }

    /**
     * Valid only after initRecyclerView has installed the adapter built by createAdapter.
     */
    private TrackListAdapter getTrackAdapter(){
        return (TrackListAdapter)recyclerView.getAdapter();
    }

    /**
     * Initialize firebase remote configuration
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        Resources r = getResources();

        // defaultConfig
        Map<String, Object> defaultConfig = new HashMap<>();
        // Until a fetch is activated, music_bloc_track falls back to this boolean resource.
        defaultConfig.put("music_bloc_track", r.getBoolean(R.bool.music_bloc_nowplaying));

        remoteConfig.setDefaults(defaultConfig);

        FirebaseRemoteConfigSettings configSetting = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build(); // set 'true' for debug
        remoteConfig.setConfigSettings(configSetting);

        // Call fetchRemoteConfig method
        fetchRemoteConfig();
    }

    /**
     * Fetch remote configuration
     */
    private void fetchRemoteConfig() {

        // cacheExpirationSeconds, <- this is how long we want to wait before the server
        // sends back a new configuration
        long cacheExpirationSeconds = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // 1 hour in seconds

        // With developer mode, enabled in initRemoteConfig, the expiration is 0; otherwise cached
        // values up to 3600 seconds old are reused. On success the new values are activated and
        // the banner is reloaded so it reads them.
        remoteConfig
                .fetch(cacheExpirationSeconds)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            loadBannerAd();
                        }
                    }
                });
    }

    /**
     * Load google application unit Banner ad
     */
    private void loadBannerAd() {

        // fetch 'music_bloc_track' parameter
        final boolean musicBlocTrackParameter = remoteConfig.getBoolean("music_bloc_track");

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // The flag is captured when loadBannerAd runs, so each load uses the value current at that
        // time, and a later fetch takes effect only through the reload in fetchRemoteConfig. A
        // load failure hides the banner whatever the flag says.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                if (musicBlocTrackParameter){
                    // show ad only if 'music_bloc_track' is true
                    mAdView.setVisibility(View.VISIBLE);
                }

                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mAdView.setVisibility(View.GONE);
                super.onAdFailedToLoad(i);
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        // While action mode is open, taps change the selection instead of playing.
        if (actionMode != null) {
            updateSelection(position);
        } else {
            // Clearing first makes the tapped track the only now-playing entry, so index 0 is that
            // track.
            PlaylistDb.clearNowPlaying(getContext());
            PlaylistDb.addToNowPlaying(getContext(), getTrackAdapter().getItem(position).getFileUri().toString());
            PlayerService.startPlayingTrack(getContext(), 0);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
        // A long press during action mode is consumed without any further change.
        if (actionMode != null)
            return true;

        // Starting action mode inflates menu_track_actions through the base onCreateActionMode,
        // and the pressed row becomes the first selection.
        actionMode = getActivity().startActionMode(this);
        updateSelection(position);
        return false;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The filter comes from stored options: SYS_TRACK_FILTER picks artist, album or all, and
        // FV holds the chosen names separated by '|'.
        String filterType = PlaylistDb.getOptionValue(getContext(), "SYS_TRACK_FILTER");
        String selection = "";

        // No filter is built when the option is missing, blank or equal to the all id; selection
        // then stays empty and is passed to querySongs as it is.
        if (filterType != null && !filterType.equals(ControlIds.allRadioId) && !filterType.trim().equals("")) {

            String artistOrAlbums = PlaylistDb.getOptionValue(getContext(), "FV");
            String[] artistOrAlbumList = artistOrAlbums.split("\\|");
            // '#' marks where each name goes; for example, the artist filter with FV "A|B'C" gives
            // artist='A' OR artist='B''C'.
            String word = (filterType.equals(ControlIds.artistRadioId)) ? "artist='#'" : "album='#'";

            for (int i = 0; i < artistOrAlbumList.length; i++) {
                // quotes inside a name are doubled so the SQL literal stays closed
                selection += word.replace("#", artistOrAlbumList[i].replace("'", "''"));

                // " OR " goes only between names, never after the last one.
                if (i != artistOrAlbumList.length - 1) {
                    selection += " OR ";
                }
            }
        }
        return new TrackListAdapter(getContext(), MediaQuery.querySongs(getContext(), selection));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke narrows the list in the current adapter, and returning true marks the
        // change as handled.
        getTrackAdapter().applyFilter(newText);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_tracks, container, false);

        // Binding comes first so that mAdView is set before loadBannerAd.
        ButterKnife.bind(this, view);

        // Hands the list, empty view and action menu ids to the base class; the adapter itself is
        // attached later, in onResume.
        setupViews(view, R.id.lstTracks, R.id.empty_view, R.menu.menu_track_actions);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getContext(),
                "ca-app-pub-0000000000000000~0000000000");

        // Firebase remote configuration
        initRemoteConfig();

        // The first load uses the defaults or previously activated values; the fetch callback
        // loads again.
        loadBannerAd();

        return view;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Positions are read once, before the chosen action runs.
        final List<Integer> selectedPositions = getTrackAdapter().getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.action_addToNowPlaying:

                // A null selection skips the action but still finishes the mode below.
                if (selectedPositions == null) {
                    break;
                }

                for (int i = 0; i < selectedPositions.size(); i++) {
                    PlaylistDb.addToNowPlaying(getContext(), getTrackAdapter().getItem(selectedPositions.get(i)).getFileUri().toString());
                }
                break;
            case R.id.action_addToList:

                if (selectedPositions == null) {
                    break;
                }

                // Tracks are added only when the user confirms a name in the dialog, which offers
                // the existing list names; value is the chosen name.
                Dialogs.showAutoCompleteDialog(getContext(),
                        getResources().getString(R.string.dialog_add),
                        getResources().getString(R.string.dialog_add_hint), null,
                        PlaylistDb.getListNames(getContext()),
                        new InputCallback() {
                            @Override
                            public void onInput(View dialogView, Object value) {
                                for (int i = 0; i < selectedPositions.size(); i++) {
                                    PlaylistDb.addToList(getContext(),
                                            value.toString(),
                                            getTrackAdapter().getItem(selectedPositions.get(i)).getFileUri().toString());
                                }

                            }

                        });
                break;

            case R.id.action_selectall:
                getTrackAdapter().selectAll();
                String title = getResources().getString(R.string.label_items, getTrackAdapter().getSelectedCount());
                actionMode.setTitle(title);
                // Returns before mode.finish, so the action mode stays open with every row
                // selected and the title shows the new count.
                return true;
        }

        // Both add actions end the action mode, and the base class then clears the selection.
        mode.finish();
        return true;
    }
}
