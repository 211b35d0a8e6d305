/*
 * ButterKnife binding for ListsFragment: the constructor finds the AdView in the inflated layout
 * and assigns it to mAdView, and unbind sets that field back to null.
 */
package cg.dev4ci.app.music.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cg.dev4ci.app.music.R;

import com.google.android.gms.ads.AdView;

public class ListsFragment_ViewBinding implements Unbinder {
  private ListsFragment target;

  public ListsFragment_ViewBinding(ListsFragment target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  public void unbind() {
    ListsFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdView = null;
  }
}
