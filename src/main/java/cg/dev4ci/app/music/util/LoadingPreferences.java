/*
 * Reads and writes one int loading state under a single key in the app's default shared
 * preferences. getLoadingState returns 0 until setLoadingState has stored a value.
 */
package cg.dev4ci.app.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class LoadingPreferences {
    public static int getLoadingState(Context context) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("cg.sampleuser.loading", 0);
    }

    public static void setLoadingState(final Context context,
                                       final int value) {
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("cg.sampleuser.loading", value);
        // commit writes to storage synchronously on the calling thread before it returns, unlike
        // apply.
        editor.commit();
    }
}
