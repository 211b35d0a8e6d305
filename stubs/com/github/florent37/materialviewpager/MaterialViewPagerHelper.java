/*
 * Stand-in for MaterialViewPager's helper (the library is not served): the app has no material
 * view pager header for a scroll view to drive, so registering one does nothing.
 */
package com.github.florent37.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class MaterialViewPagerHelper {
    public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
                                          ObservableScrollViewCallbacks callbacks) {
    }
}
