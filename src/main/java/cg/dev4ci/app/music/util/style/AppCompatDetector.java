/*
 * Checks whether the AppCompatTextView support class can be loaded and caches the answer in a
 * static Boolean, so the lookup runs only until one result is stored. TintConfig uses this to
 * decide whether to add AppCompat widget styles.
 */
package cg.dev4ci.app.music.util.style;

public final class AppCompatDetector {
    public final static int[] TEXT_APPEARANCE_ATTRS = new int[]{android.R.attr.textAppearance};
    private static Boolean appCompatAvailable = null;

    static boolean isAppCompatAvailable() {
        //If AppCompat is available use the associated styles
        if (appCompatAvailable == null) {
            try {
                Class.forName("android.support.v7.widget.AppCompatTextView");
                appCompatAvailable = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                appCompatAvailable = Boolean.FALSE;
            }
        }
        return appCompatAvailable;
    }
}
