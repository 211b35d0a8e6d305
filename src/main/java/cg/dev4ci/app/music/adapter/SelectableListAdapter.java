package cg.dev4ci.app.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for adapters that show selectable items
 *
 * @param <TData>  data type for the items
 * @param <TViewHolder> view holder type for the items
 */

public abstract class SelectableListAdapter<TData, TViewHolder extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<TViewHolder> {

    /**
     * Holds the application context, so the adapter does not keep the passed context itself.
     */
    private final Context appContext;
    private final LayoutInflater inflater;
    private final List<TData> items;
    /**
     * Null means no filter is applied. Otherwise it holds data indices in view order, and view
     * position i shows item filteredPositions.get(i).
     */
    private List<Integer> filteredPositions = null;

    /**
     * Null until the first toggleSelection or selectAll. Only selected keys are present, because
     * toggling off deletes the entry instead of storing false.
     */
    protected SparseBooleanArray selectedPositions;

    /**
     * Creates the adapter with a copy of the given data items.
     * @param context the current context
     * @param items the original data items
     */
    public SelectableListAdapter(Context context, List<TData> items) {
        this.appContext = context.getApplicationContext();
        // Built from the passed context rather than the application context, so inflated rows use
        // that context's theme.
        this.inflater = LayoutInflater.from(context);
        // A copy, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(items);
    }

    /**
     * Gets the number of items shown, taking the current filter into account
     * @return number of shown items
     */
    @Override
    public int getItemCount() {
        List<?> fp = filteredPositions;
        // Without a filter, every data item is shown.
        if (fp == null) fp = items;
        return items != null ? fp.size() : 0;
    }

    /**
     * Applies a filter to the data
     * @param filter the filter to apply
     */
    public final void applyFilter(String filter)
    {
        // Reset?
        if (filter != null && filter.equals(""))
        {
            // An empty string removes the filter. A null filter goes to the else branch and is
            // passed on to findMatchingPositions.
            filteredPositions = null;
        }
        else
        {
            // An empty result hides every item until the filter is reset with an empty string.
            filteredPositions = findMatchingPositions(filter);
        }
        notifyDataSetChanged();
    }

    /**
     * Gets the app context
     * @return the app context
     */
     public Context getContext() {
        return appContext;
    }

    /**
     * Find all data items that match the given filter and returns the list of
     * index positions (these are the indices for the data, not for the view)
     * @param filter filter to apply
     * @return list of matching data positions
     */
     public List<Integer> findMatchingPositions(String filter)
     {
         // Returning null leaves the adapter unfiltered, so subclasses override this to filter.
         return null;
     }

    /**
     * Gets all data items, regardless of the current filter
     * @return the items
     */
    public final List<TData> getItems() {
        // Returns the adapter's own list, not a copy, and ignores the filter.
        return items;
    }

    /**
     * Gets the total number of data items contained in the data set
     * @return number of data items
     */
    public int getDataSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * Gets the data item shown at the given view position
     * @param position view position of the item
     * @return the data item at the specified position
     */
    public TData getItem(int position) {
        // The view position is mapped through the filter before indexing the data.
        return items != null ? items.get(getDataPosition(position)) : null;
    }

    /**
     * Gets the actual data position for the given view position
     * @param itemPosition view position
     * @return actual data position
     */
    public int getDataPosition(int itemPosition)
    {
        if (filteredPositions == null) return itemPosition;
        // For example, filteredPositions [2, 5] maps view position 1 to data index 5. A position
        // past the filtered size throws IndexOutOfBoundsException.
        return filteredPositions.get(itemPosition);
    }

    /**
     * Toggles the selection of the given item
     * @param position index of the item
     */
    public void toggleSelection(int position) {
        if (selectedPositions == null)
            selectedPositions = new SparseBooleanArray();
        if (selectedPositions.get(position, false))
            selectedPositions.delete(position);
        else
            selectedPositions.put(position, true);
        notifyItemChanged(position);
    }

    /**
     * Gets the layout inflater associated with this data
     * @return the layoutInflater associated with this object by its context
     */
    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Clears the item selection
     */
    public void clearSelection() {
        if (selectedPositions != null)
            selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects all items
     */
    public void selectAll()
    {
        if (selectedPositions == null)
            selectedPositions = new SparseBooleanArray();
        // Selects the shown positions 0 to getItemCount() - 1. With 10 items and 3 shown, the 3
        // shown are selected.
        for (int i = 0; i < getItemCount(); i++)
            selectedPositions.put(i, true);
        notifyDataSetChanged();
    }

    /**
     * Gets the item selection count
     * @return selection count
     */
    public int getSelectedCount() {
        // Requires toggleSelection or selectAll to have run first, because selectedPositions is
        // null until then.
        return selectedPositions.size();
    }

    /**
     * Gets the positions of the selected items
     * @return list of selected indices
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            // SparseBooleanArray keeps its keys sorted, so the positions come out in ascending
            // order.
            items.add(selectedPositions.keyAt(i));
        }
        return items;
    }

}
