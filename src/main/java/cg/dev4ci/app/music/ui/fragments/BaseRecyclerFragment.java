/*
 * Provides the shared plumbing for list screens: a RecyclerView with an empty-view observer, item
 * tap and long-press hooks, a search box listener, and a contextual action mode whose menu the
 * subclass supplies. Subclasses call setupViews while creating their view, passing the list, empty
 * view and action menu ids, and override createAdapter. onResume then installs that adapter with a
 * vertical LinearLayoutManager. The adapter must be a SelectableListAdapter, because action mode
 * teardown and updateSelection cast it to toggle and clear selections. The host activity must
 * implement OnFragmentInteractionListener, or attaching fails.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cg.dev4ci.app.music.MainApp;
import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.adapter.SelectableListAdapter;
import cg.dev4ci.app.music.adapter.observer.EmptyViewObserver;
import cg.dev4ci.app.music.common.support.ItemClickSupport;

/**
 * Cette classe compose les layouts de base dans les écrans contenant une recycler view. En outre, Elle gère également les différents menus contextuels. Besoin d'être manipulé avec prudence.
 *
 *
 */

public class BaseRecyclerFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        ActionMode.Callback,
        ItemClickSupport.OnItemClickListener,
        ItemClickSupport.OnItemLongClickListener {

    protected RecyclerView recyclerView;
    protected ActionMode actionMode;
    protected EmptyViewObserver emptyViewManager;
    private OnFragmentInteractionListener listener;
    private int menuResId;

    public BaseRecyclerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that lacks the interface throws here, so every host of these
        // screens must declare it even though the interface has no methods.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Requires the options menu to contain an action_search item whose action view is a
        // SearchView, or findItem or the cast fails; query callbacks then arrive on this fragment.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
    }

    /**
     * The default returns no adapter. Subclasses override it, and initRecyclerView installs
     * whatever it returns on every resume.
     */
    public RecyclerView.Adapter createAdapter() {
        return null;
    }

    /**
     * Must run before onResume, because initRecyclerView uses the recyclerView and
     * emptyViewManager set here. actionMenuId is kept for onCreateActionMode to inflate later.
     */
    public final void setupViews(View view, int listId, int emptyViewId, int actionMenuId) {
        setHasOptionsMenu(true);
        menuResId = actionMenuId;
        recyclerView = (RecyclerView) view.findViewById(listId);
        emptyViewManager = new EmptyViewObserver(view.findViewById(emptyViewId));

        ItemClickSupport itemTouch = ItemClickSupport.attach(recyclerView);
        itemTouch.setOnItemClickListener(this);
        itemTouch.setOnItemLongClickListener(this);

        MainApp.runLayoutAnimation(recyclerView, R.anim.layout_animation_fall_down);
    }

    public final void initRecyclerView() {
        recyclerView.setAdapter(createAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The observer is attached after setAdapter, so the list it receives already has its new
        // adapter in place.
        emptyViewManager.attachTo(recyclerView);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Reports the change as handled; subclasses override this to filter.
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the menu id saved by setupViews; returning true lets the action mode start.
        mode.getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Subclasses such as TracksFragment test actionMode for null to choose between selection
        // and normal handling, so clearing it restores normal taps. The adapter's selection is
        // cleared so no rows stay highlighted.
        actionMode = null;
        SelectableListAdapter adapter = (SelectableListAdapter) recyclerView.getAdapter();
        adapter.clearSelection();
    }

    /**
     * Toggles one row and shows the new count in the action mode title; for example, selecting a
     * third row formats label_items with 3. Call this only while actionMode is non-null.
     */
    public void updateSelection(int pos) {
        SelectableListAdapter adapter = (SelectableListAdapter) recyclerView.getAdapter();
        adapter.toggleSelection(pos);
        String title = getResources().getString(R.string.label_items, adapter.getSelectedCount());
        actionMode.setTitle(title);
    }

    // releases the listener and the empty view observer
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (emptyViewManager != null)
            emptyViewManager.detach();
    }

    // binds the adapter and layout manager to the list
    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume, so any selection held by the previous adapter is
        // not carried over.
        initRecyclerView();
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {

    }

    public interface OnFragmentInteractionListener {
    }

}
