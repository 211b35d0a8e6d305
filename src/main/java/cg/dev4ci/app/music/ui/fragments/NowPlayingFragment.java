/*
 * Fragment showing the now playing queue in a recycler view, with search filtering and a
 * multi-select action mode for removing tracks. A tap starts playback of that track through
 * PlayerService, or changes the selection while the action mode is open. When the view is created
 * it marks the saved play mode button, initializes the Mobile Ads SDK and loads a banner. The
 * banner loads again once Firebase Remote Config fetches, and the music_bloc_nowplaying flag
 * decides whether a loaded banner is shown.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.adapter.TrackAdapter;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.playlist.TrackData;
import cg.dev4ci.app.music.services.PlayerService;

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

public class NowPlayingFragment extends BaseRecyclerFragment implements SearchView.OnQueryTextListener {

    public static final String TAG = NowPlayingFragment.class.getSimpleName();

    /**
     * Created in initRemoteConfig, which onCreateView calls before loadAds reads the flag.
     */
    private FirebaseRemoteConfig remoteConfig;

    @BindView(R.id.adView)
    AdView mAdView;


    /**
     * Inline helper.
     *
     * @return the adapter of the recycler view.
     */
    private TrackAdapter getQueueAdapter() {
        // Expects the TrackAdapter built in createAdapter to be the recycler's adapter.
        return (TrackAdapter) recyclerView.getAdapter();
    }

    /**
     * Lunch remote fetching of configurations.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        Resources res = getResources();

        // The resource value serves as the default until a fetched value is activated.
        boolean musicBlocNowPlaying = res.getBoolean(R.bool.music_bloc_nowplaying);

        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("music_bloc_nowplaying", musicBlocNowPlaying);


        remoteConfig.setDefaults(defaults);

        FirebaseRemoteConfigSettings remoteConfigSetting = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        remoteConfig.setConfigSettings(remoteConfigSetting);

        fetchRemoteConfig();
    }

    /**
     * Fetch the configurations.
     */
    private void fetchRemoteConfig() {
        // Developer mode, set just before in initRemoteConfig, selects an expiration of 0, so
        // every fetch bypasses cached values; otherwise values up to an hour old are reused.
        long remoteConfigRefreshDuration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // 1 hour

        remoteConfig.fetch(remoteConfigRefreshDuration)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activated values only reach reads made after this call, so loadAds
                            // runs again to pick them up.
                            remoteConfig.activateFetched();
                            loadAds();
                        }
                    }
                });
    }

    /**
     * Inline helper to init ads with admob.
     */
    private void loadAds() {
        // Captured for the listener below; a failed load hides the banner regardless of the flag.
        final boolean enabled = remoteConfig.getBoolean("music_bloc_nowplaying");

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (enabled)
                    mAdView.setVisibility(View.VISIBLE);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);

        ButterKnife.bind(this, view);
        setupViews(view, R.id.lstNowPlaying, R.id.empty_view, R.menu.menu_now_playing_actions);

        // SYS_PLAY_MODE stores the button's resource name, looked up as "id/name" so that a number
        // saved by an older build is not taken as an id. With no view of that name, btnRepeat is used.
        int playModeId = getResources().getIdentifier(
                "id/" + PlaylistDb.getOptionValue(getContext(), "SYS_PLAY_MODE"), null, getContext().getPackageName());
        // Looked up within this fragment's own layout, so the saved button must be part of
        // fragment_now_playing.
        ImageView playModeButton = (ImageView) view.findViewById(playModeId);
        if (playModeButton == null) {
            playModeButton = (ImageView) view.findViewById(R.id.btnRepeat);
        }
        // Only the saved mode's button, or btnRepeat, gets the color filter.
        playModeButton.setColorFilter(Color.parseColor("#757575"));

        // The Mobile Ads SDK is initialized with the app id before the first ad request below.
        MobileAds.initialize(this.getContext(), "ca-app-pub-0000000000000000~0000000000");

        initRemoteConfig();
        loadAds();

        return view;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        if (actionMode != null) {
            updateSelection(position);
        } else {
            // The row position is mapped through the adapter to a data position, which is passed
            // as the queue index to startPlayingTrack.
            int realPos = getQueueAdapter().getDataPosition(position);
            PlayerService.startPlayingTrack(getContext(), realPos);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new TrackAdapter(
                getContext(),
                PlaylistDb.searchNowPlaying(
                        getContext()
                        , "")
        );
    }

    //region onItemLongClick related
    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
        // A long press during an open action mode is consumed; otherwise it opens the mode and
        // selects that row.
        if (actionMode != null) return true;

        actionMode = getActivity().startActionMode(this);
        updateSelection(position);

        return false;
    }
    //endregion

    //region search related
    @Override
    public boolean onQueryTextChange(String text) {
        // Filtering is left to the adapter; returning true marks the query change as handled.
        getQueueAdapter().applyFilter(text);
        return true;
    }
    //endregion

    //region SelectionActions related
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        final TrackAdapter adapter = getQueueAdapter();

        switch (item.getItemId()) {
            case R.id.action_selectall:
                adapter.selectAll();

                String count = getResources().getString(R.string.label_items, adapter.getSelectedCount());

                actionMode.setTitle(count);
                // Returns before mode.finish, so selecting all keeps the action mode open.
                return true;

            case R.id.action_remove:
                List<Integer> lstPos = adapter.getSelectedPositions();
                if (lstPos != null) {
                    for (int i = 0; i < lstPos.size(); i++) {
                        TrackData td = adapter.getItem(lstPos.get(i));
                        // Tracks leave the queue by their file URI string, and the recycler is
                        // rebuilt once the loop ends.
                        PlaylistDb.removeFromNowPlaying(getContext(), td.getFileUri().toString());
                    }
                    initRecyclerView();
                }
                break;
        }
        // Remove and unknown items end the action mode.
        mode.finish();
        return true;
    }
    //endregion
}
