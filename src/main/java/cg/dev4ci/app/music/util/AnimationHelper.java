/*
 * Plays entrance animations on a view using the Context given at construction. One plays a layout
 * animation resource immediately; the other runs a delayed alpha fade.
 */
package cg.dev4ci.app.music.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import cg.dev4ci.app.music.R;

public class AnimationHelper {
    private Context context;

    public AnimationHelper(Context context) {
        this.context = context;
    }

    public void fadeIn(View view) {
        view.setAlpha(1);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anticipate_overshoot));
    }

    public void fadeInDelayed(View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        // Waits 1.7 s, then fades from transparent to opaque over 1 s, so the view is fully
        // visible 2.7 s after the call.
        fadeIn.setStartDelay(1700);
        fadeIn.setDuration(1000);
        fadeIn.start();
    }
}
