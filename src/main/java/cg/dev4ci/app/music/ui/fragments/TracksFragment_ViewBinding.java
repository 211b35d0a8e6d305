/*
 * Connects TracksFragment's banner field to the AdView with id adView inside the given view,
 * failing if that view is missing or of another type. unbind clears the field, and a second unbind
 * throws because the target reference was already cleared.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cg.dev4ci.app.music.R;

import com.google.android.gms.ads.AdView;

/**
 * @see TracksFragment
 */
public class TracksFragment_ViewBinding implements Unbinder {
  private TracksFragment target;

  public TracksFragment_ViewBinding(TracksFragment target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  public void unbind() {
    TracksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
  }
}
