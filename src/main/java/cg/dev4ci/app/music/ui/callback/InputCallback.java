package cg.dev4ci.app.music.ui.callback;

import android.view.View;

/**
 * Receives the value entered in an input dialog, with the view it was entered in.
 */
public interface InputCallback {
    void onInput(View view, Object value);
}
