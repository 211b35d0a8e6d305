package cg.dev4ci.app.music.adapter.observer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A {@link RecyclerView.AdapterDataObserver} observer that monitors the current state
 * of an {@link RecyclerView.Adapter} to determine whether or not to show a special
 * empty {@link View}.
 *
 * <p>
 * To use this observer, simply {@link #attachTo(RecyclerView)} it to an {@link RecyclerView}
 * instance.
 * <p>
 * Note that the element associated with this adapter should use the {@link android.view.View#GONE}
 * visibility property instead of {@link android.view.View#INVISIBLE}, otherwise this empty element will not be properly
 * shown/hidden.
 *
 * <pre>
 * <code>&lt;TextView
 *   android:id="@+id/empty"
 *   android:layout_width="match_parent"
 *   android:layout_height="match_parent"
 *   android:text="No data!"
 *   android:visibility="gone" /></code>
 * </pre>
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

    // Weak references keep the observer from holding the views alive. Once either reference is
    // cleared, updateVisibility does nothing.
    private WeakReference<View> emptyView;
    // Null until attachTo runs.
    private WeakReference<RecyclerView> recyclerView;

    public EmptyViewObserver(View v) {
        emptyView = new WeakReference<>(v);
    }

    // Update visibility
    private void updateVisibility() {
        View emptyV = emptyView.get();
        RecyclerView recyclerV = recyclerView.get();
        if (recyclerV == null || emptyV == null) return;
        // A missing adapter counts as empty. For a filtered adapter, a filter with no matches also
        // shows the empty view.
        boolean empty = recyclerV.getAdapter() == null || recyclerV.getAdapter().getItemCount() == 0;
        emptyV.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChanged() {
        super.onChanged();
        updateVisibility();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        updateVisibility();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        updateVisibility();
    }

    /**
     * Attach this observer to the provided {@link RecyclerView} instance.
     *
     * @param recyclerView A {@link RecyclerView} instance.
     * @see #detach()
     */
    public void attachTo(RecyclerView recyclerView) {
        // detach from previous recyclerview
        detach();
        // This is replaced only after detach has unregistered the observer from the previous
        // adapter.
        this.recyclerView = new WeakReference<>(recyclerView);
        // register with the adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Without an adapter nothing is registered, so later data changes will not update the
        // empty view.
        if (adapter != null) {
            // Any exception from registering is caught and ignored.
            try {
                adapter.registerAdapterDataObserver(this);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // update visibility
        updateVisibility();
    }

    /**
     * Detach this observer from the {@link RecyclerView} instance provided in
     * {@link #attachTo(RecyclerView)}
     */
    public void detach() {
        if (recyclerView == null)
            return;
        RecyclerView rv = recyclerView.get();
        // If the RecyclerView was collected or has no adapter, this returns without clearing the
        // reference.
        if (rv == null || rv.getAdapter() == null) return;
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            try {
                adapter.unregisterAdapterDataObserver(this);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // Clearing the reference makes later updateVisibility calls return early.
        this.recyclerView.clear();
    }
}
