/*
 * Turns taps and long presses on RecyclerView rows into callbacks that carry the row's adapter
 * position and item id. Attaching registers a child-attach listener, which gives each row view the
 * same two shared listeners as the row appears. Those listeners look up the row's ViewHolder and
 * forward to whichever item listeners are set at that moment, so item listeners can be set or
 * replaced after attach.
 */
package cg.dev4ci.app.music.common.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    /**
     * Null until set; while null, taps on rows are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row's data has
                // changed and layout has not caught up, and getItemId is NO_ID without stable ids.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemClickListener.onItemClick(recyclerView, view, holder.getAdapterPosition(), holder.getItemId());
            }
        }
    };

    /**
     * The long press is always consumed, so lifting the finger after it is not also a tap.
     */
    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                onItemLongClickListener.onItemLongClick(recyclerView, view, holder.getAdapterPosition(), holder.getItemId());
            }
            return true;
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Rows get their listeners each time they attach, so recycled and newly bound views are
        // covered; nothing is undone on detach.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
                view.setOnLongClickListener(onLongClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call builds a new helper and adds another attach listener to the same RecyclerView.
     */
    public static ItemClickSupport attach(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        /**
         * The returned boolean is not read by this class.
         */
        boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id);
    }
}
