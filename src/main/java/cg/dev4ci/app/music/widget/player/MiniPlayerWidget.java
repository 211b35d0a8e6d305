/*
 * Builds and drives a floating overlay window that holds a small player, and routes its touches to
 * listeners set through Controls. The constructor inflates the layout and makes this object the
 * click, long-click and touch listener of the six controls, and the touch listener of the root.
 * Show and hide add and remove the window, with the showing flag guarding each. Taps and long
 * presses become WidgetControlListener calls, while expand, collapse, remove and finished drags go
 * to WidgetStateListener. The playback side pushes button text, progress and cover in through
 * Controls, which uses the outer object's views.
 */
package cg.dev4ci.app.music.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cg.dev4ci.app.music.R;

/**
 * The floating mini player: a window of its own over other apps with the cover, the playlist,
 * previous, play/pause and next buttons and a progress bar. Collapsed it shows the cover alone;
 * dragged by the cover, it reports its new place.
 */
public class MiniPlayerWidget implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * REMOVED is reported only after the remove control hides the window; setExpanded never
     * produces it.
     */
    public enum WidgetState {EXPANDED, COLLAPSED, REMOVED}

    /**
     * The boolean results of onPlaylistClicked and onPlayPauseClicked are not read by this class.
     */
    public interface WidgetControlListener {
        boolean onPlaylistClicked();

        void onPlaylistLongClicked();

        void onPreviousClicked();

        void onPreviousLongPressed();

        void onPreviousReleased();

        boolean onPlayPauseClicked();

        void onPlayPauseLongPressed();

        void onNextClicked();

        void onNextLongPressed();

        void onNextReleased();

        void onAlbumClicked();

        void onAlbumLongPressed();
    }

    public interface WidgetStateListener {
        void savePosition(int x, int y);

        void onWidgetStateChanged(WidgetState state);
    }

    public static class WidgetBuilder {
        private final Context context;

        public WidgetBuilder(Context context) {
            this.context = context;
        }

        public MiniPlayerWidget build() {
            return new MiniPlayerWidget(context);
        }
    }

    private final WindowManager windowManager;
    /**
     * With gravity TOP|START, params.x and params.y are the window's top left corner in pixels;
     * drag() edits them in place.
     */
    private final WindowManager.LayoutParams params;
    private final View root;
    private final View controlsView;
    private final ImageView cover;
    private final Button playPause;
    private final Button remove;
    private final ProgressBar progress;
    private final Controls controls = new Controls();
    /**
     * Pixels a finger must move on the cover before the touch counts as a drag.
     */
    private final int touchSlop;

    /**
     * Whether root is currently in the window manager, so show and hide each act only once in a
     * row.
     */
    private boolean showing = false;
    private boolean expanded = false;
    /**
     * The previous or next button while it is held after a long press, else null.
     */
    private View heldButton;
    /**
     * The window's place and the finger's raw screen place, both captured on ACTION_DOWN over the
     * cover; moves are measured from them.
     */
    private int dragStartX, dragStartY;
    private float touchStartX, touchStartY;
    /**
     * Set once a drag passes the slop and cleared only by the next ACTION_DOWN on the cover. While
     * set, long presses are ignored.
     */
    private boolean dragged;

    private MiniPlayerWidget(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // From Android O the overlay type must be TYPE_APPLICATION_OVERLAY, before it TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to the app below, and FLAG_WATCH_OUTSIDE_TOUCH sends
        // ACTION_OUTSIDE to root, which onTouch uses to collapse.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;

        root = LayoutInflater.from(context).inflate(R.layout.widget_mini_player, null);
        controlsView = root.findViewById(R.id.widget_controls);
        cover = (ImageView) root.findViewById(R.id.widget_cover);
        playPause = (Button) root.findViewById(R.id.widget_play_pause);
        remove = (Button) root.findViewById(R.id.widget_remove);
        progress = (ProgressBar) root.findViewById(R.id.widget_progress);

        root.setOnTouchListener(this);
        // The cover is included so it can be tapped, long pressed and dragged; the other controls
        // get the touch listener for the release after a hold.
        int[] buttons = {R.id.widget_cover, R.id.widget_playlist, R.id.widget_previous,
                R.id.widget_play_pause, R.id.widget_next, R.id.widget_remove};
        for (int id : buttons) {
            View button = root.findViewById(id);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            button.setOnTouchListener(this);
        }
    }

    public Controls getControls() {
        return controls;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the widget expanded, its top left corner at x, y.
     */
    public void show(int x, int y) {
        if (showing) return;
        params.x = x;
        params.y = y;
        windowManager.addView(root, params);
        showing = true;
        // Every show starts expanded and reports EXPANDED, even if the widget was collapsed when
        // it was hidden.
        setExpanded(true);
    }

    public void hide() {
        if (!showing) return;
        // Hiding leaves expanded and the views as they were, and reports no state.
        windowManager.removeView(root);
        showing = false;
    }

    /**
     * A removable widget shows a control that lets the user remove it.
     */
    public void setRemovable(boolean removable) {
        remove.setVisibility(removable ? View.VISIBLE : View.GONE);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        controlsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // The state is reported on every call, even when it did not change.
        reportState(expanded ? WidgetState.EXPANDED : WidgetState.COLLAPSED);
    }

    private void reportState(WidgetState state) {
        if (controls.stateListener != null) controls.stateListener.onWidgetStateChanged(state);
    }

    @Override
    public void onClick(View view) {
        // The cover and the remove control work without a control listener; the other controls do
        // nothing while it is null.
        WidgetControlListener listener = controls.controlListener;
        switch (view.getId()) {
            case R.id.widget_cover:
                // Collapsed, a tap on the cover expands the widget; expanded, it opens the app.
                if (!expanded) setExpanded(true);
                else if (listener != null) listener.onAlbumClicked();
                return;
            case R.id.widget_remove:
                // The window is already gone, and showing false, by the time REMOVED is reported.
                hide();
                reportState(WidgetState.REMOVED);
                return;
        }
        if (listener == null) return;
        switch (view.getId()) {
            case R.id.widget_playlist:
                listener.onPlaylistClicked();
                break;
            case R.id.widget_previous:
                listener.onPreviousClicked();
                break;
            case R.id.widget_play_pause:
                listener.onPlayPauseClicked();
                break;
            case R.id.widget_next:
                listener.onNextClicked();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        WidgetControlListener listener = controls.controlListener;
        // Returning true in every case keeps a long press from also firing onClick. While dragged
        // is set, a long press does nothing, so holding the cover during a drag is not taken as a
        // long press.
        if (listener == null || dragged) return true;
        switch (view.getId()) {
            case R.id.widget_cover:
                listener.onAlbumLongPressed();
                break;
            case R.id.widget_playlist:
                listener.onPlaylistLongClicked();
                break;
            case R.id.widget_previous:
                // Only previous and next are remembered, so only they get a release call from
                // onTouch.
                heldButton = view;
                listener.onPreviousLongPressed();
                break;
            case R.id.widget_play_pause:
                listener.onPlayPauseLongPressed();
                break;
            case R.id.widget_next:
                heldButton = view;
                listener.onNextLongPressed();
                break;
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (view == root) {
            // A touch outside the expanded widget collapses it.
            if (action == MotionEvent.ACTION_OUTSIDE && expanded) setExpanded(false);
            return false;
        }
        // CANCEL counts as a release too, so a hold that is cut short still reaches the release
        // callback.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && view == heldButton) {
            heldButton = null;
            WidgetControlListener listener = controls.controlListener;
            // A held button that is not previous can only be next, the only other view heldButton
            // is set to.
            if (listener != null && view.getId() == R.id.widget_previous) listener.onPreviousReleased();
            else if (listener != null) listener.onNextReleased();
        }
        // Only the cover drags. A true result consumes the event, so a finished drag is not also a
        // click.
        return view == cover && drag(event);
    }

    /**
     * Moves the window with the finger once it has gone past the touch slop, and reports the new
     * place when the finger lifts. Returns true while dragging, so a drag is no tap.
     */
    private boolean drag(MotionEvent event) {
        // Example: window at 100, 100 and finger down at raw 10, 10, then moved to 110, 60: dx is
        // 100 and dy 50, past the slop, so the window moves to 200, 150, and that place is saved
        // on ACTION_UP.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = params.x;
                dragStartY = params.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - touchStartX);
                int dy = (int) (event.getRawY() - touchStartY);
                // Once dragged, every later move follows the finger, even one back inside the
                // slop, so the window does not stick near its start.
                if (dragged || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragged = true;
                    params.x = dragStartX + dx;
                    params.y = dragStartY + dy;
                    windowManager.updateViewLayout(root, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap without a drag saves nothing.
                if (dragged && controls.stateListener != null)
                    controls.stateListener.savePosition(params.x, params.y);
                break;
        }
        // False on ACTION_DOWN, so the press can still become a click or a long press.
        return dragged;
    }

    /**
     * What the playback service sets and listens to.
     */
    public class Controls {
        private WidgetControlListener controlListener;
        private WidgetStateListener stateListener;

        public void setControlListener(WidgetControlListener listener) {
            controlListener = listener;
        }

        public void setStateListener(WidgetStateListener listener) {
            stateListener = listener;
        }

        /**
         * The play/pause button shows what a tap on it will do.
         */
        public void setPlaying() {
            playPause.setText(R.string.pause);
        }

        public void setPaused() {
            playPause.setText(R.string.play);
        }

        public void setStopped() {
            playPause.setText(R.string.play);
            // Stopping also empties the bar; pausing keeps the shown position.
            progress.setProgress(0);
        }

        public void setDuration(int duration) {
            // setPosition values must use the same unit as this maximum.
            progress.setMax(duration);
        }

        public void setPosition(int position) {
            progress.setProgress(position);
        }

        public void setCover(Bitmap bitmap) {
            // A null image falls back to the default track icon, so an earlier cover does not
            // stay.
            if (bitmap == null) cover.setImageResource(R.mipmap.track);
            else cover.setImageBitmap(bitmap);
        }

        public void setCover(Drawable drawable) {
            if (drawable == null) cover.setImageResource(R.mipmap.track);
            else cover.setImageDrawable(drawable);
        }
    }
}
