/*
 * Application subclass that, when the process starts, keeps the application context in a static
 * field and installs a shared TintConfig carrying a bundled font path. It also offers a helper
 * that loads a layout animation resource into a RecyclerView and schedules it to run on the next
 * layout.
 */
package cg.dev4ci.app.music;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import cg.dev4ci.app.music.util.style.TintConfig;

public class MainApp extends Application {
    private static Context appContext;
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void runLayoutAnimation(final RecyclerView recyclerView, int anim) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, anim);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        TintConfig config=new TintConfig.Builder()
                .setFontPath("fonts/Josefin_Sans/JosefinSans-Regular.ttf").build();
        TintConfig.setInstance(config);
    }
}
