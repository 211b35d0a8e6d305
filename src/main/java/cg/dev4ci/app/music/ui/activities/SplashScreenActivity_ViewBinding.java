/*
 * ButterKnife binding for SplashScreenActivity: the constructor looks up the logo, welcome text
 * and progress circle in the source view and assigns them to the activity's fields, and unbind
 * clears those fields again.
 */
package cg.dev4ci.app.music.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cg.dev4ci.app.music.R;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity target;

  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;

    target.mLogo = Utils.findRequiredViewAsType(source, R.id.splash_logo, "field 'mLogo'", ImageView.class);
    target.mWelcom = Utils.findRequiredViewAsType(source, R.id.splash_text_welcom, "field 'mWelcom'", TextView.class);
    target.mCircle = Utils.findRequiredViewAsType(source, R.id.splash_circle, "field 'mCircle'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second unbind finds target already null and throws, so the bindings are released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogo = null;
    target.mWelcom = null;
    target.mCircle = null;
  }
}
