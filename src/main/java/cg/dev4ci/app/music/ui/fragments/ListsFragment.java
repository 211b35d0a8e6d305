/*
 * Fragment listing saved playlists in a recycler view, with search filtering and a multi-select
 * action mode for merging or deleting lists. A tap opens PlayListActivity for that playlist, or
 * changes the selection while the action mode is open. A banner ad is requested with default
 * settings when the view is created and again after Firebase Remote Config fetches successfully;
 * the music_bloc_playlist flag decides whether a loaded ad is shown.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.adapter.PlaylistAdapter;
import cg.dev4ci.app.music.storage.Dialogs;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.playlist.PlaylistData;
import cg.dev4ci.app.music.ui.activities.PlayListActivity;
import cg.dev4ci.app.music.ui.callback.InputCallback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.List;

public class ListsFragment extends BaseRecyclerFragment {

    public static final String TAG = ListsFragment.class.getSimpleName();

    /**
     * Set by initRemoteConfig; loadAds reads the flag from it, so it must exist before loadAds
     * runs.
     */
    private FirebaseRemoteConfig remoteConfig;

    @BindView(R.id.adView)
    AdView mAdView;


    /**
     * Inline helper.
     *
     * @return the adapter of the recycler view.
     */
    private PlaylistAdapter getPlaylistAdapter() {
        // The cast expects the recycler's adapter to be the PlaylistAdapter that createAdapter
        // builds.
        return (PlaylistAdapter) recyclerView.getAdapter();
    }

    /**
     * Lunch remote fetching of configurations.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        Resources res = getResources();

        // The default for music_bloc_playlist is taken from the music_bloc_nowplaying boolean
        // resource and applies until fetched values are activated.
        boolean musicBlocPlaylist = res.getBoolean(R.bool.music_bloc_nowplaying);

        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("music_bloc_playlist", musicBlocPlaylist);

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
        // With developer mode on, as initRemoteConfig sets it, the expiration is 0, so cached
        // values are never reused and each fetch goes to the server; otherwise values up to 3600
        // seconds old are served from cache.
        long remoteConfigRefreshDuration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // 1 hour

        remoteConfig.fetch(remoteConfigRefreshDuration)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            loadAds();
                        }
                    }
                });
    }

    /**
     * Initialize the ads view.
     */
    private void loadAds() {
        // Read once per call: the flag only decides whether a loaded ad becomes visible, while a
        // failed load hides the view either way.
        final boolean enabled = remoteConfig.getBoolean("music_bloc_playlist");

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
        View view = inflater.inflate(R.layout.fragment_lists, container, false);
        ButterKnife.bind(this, view);
        setupViews(view, R.id.lstLists, R.id.empty_view, R.menu.menu_lists_actions);

        // loadAds runs here with the default flag and again from the fetch callback, so the ad
        // view follows the default value first.
        initRemoteConfig();

        loadAds();

        return view;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // While the action mode is open, a tap changes the selection at that position instead of
        // opening the list.
        if (actionMode != null) {
            updateSelection(position);
        } else {
            PlaylistData playlistData = getPlaylistAdapter().getItem(position);

            // The playlist name reaches PlayListActivity through a static field, which must be set
            // before the activity starts.
            PlayListActivity.playlistName = playlistData.getTitle();

            Intent intent = new Intent(getContext(), PlayListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new PlaylistAdapter(
                getContext()
                , PlaylistDb.getAllLists(getContext())
        );
    }

    //region onItemLongClick related

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, long id) {
        // A long press while the action mode is open is consumed without starting a second mode;
        // otherwise the mode starts with this fragment as callback and the pressed row selected.
        if (actionMode != null) return true;

        actionMode = getActivity().startActionMode(this);
        updateSelection(position);

        return false;
    }
    //endregion

    //region search related

    @Override
    public boolean onQueryTextChange(String text) {
        getPlaylistAdapter().applyFilter(text);
        return true;
    }
    //endregion

    //region SelectionActions related

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        PlaylistAdapter adapter = getPlaylistAdapter();
        // Positions are read before the switch and kept final because the merge dialog's callback
        // uses them later.
        final List<Integer> lstPos = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.action_selectall:
                adapter.selectAll();
                String count = getResources().getString(R.string.label_items, adapter.getSelectedCount());

                // Returning here skips mode.finish, so the action mode stays open and shows the
                // new count.
                actionMode.setTitle(count);
                return true;

            case R.id.action_merge:
                // Merging needs at least two selected lists; with fewer, the mode just closes.
                if (lstPos == null || lstPos.size() < 2)
                    break;
                Dialogs.showInputDialog(
                        getContext()
                        , getResources().getString(R.string.merge)
                        , getResources().getString(R.string.merge_hint)
                        , null
                        , new InputCallback() {

                            @Override
                            public void onInput(View view, Object text) {
                                // Each selected list is renamed to the typed name: selecting Rock
                                // and Pop and typing Mix gives both lists the name Mix.
                                for (int i = 0; i < lstPos.size(); i++) {
                                    PlaylistData pl = adapter.getItem(lstPos.get(i));
                                    PlaylistDb.renameList(getContext(), pl.getTitle(), text.toString());
                                }
                                initRecyclerView();
                            }
                        });
                break;

            case R.id.action_remove:
                if (lstPos != null) {
                    for (int i = 0; i < lstPos.size(); i++) {
                        PlaylistData pl = adapter.getItem(lstPos.get(i));
                        PlaylistDb.deleteList(getContext(), pl.getTitle());
                    }
                    initRecyclerView();
                }
                break;
        }
        // Merge, remove and unknown items close the action mode here; the answer from the merge
        // dialog arrives after that.
        mode.finish();
        return true;
    }
    //endregion

}
