package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.services.PlayerService;
import cg.dev4ci.app.music.ui.activities.MainActivity;
import cg.dev4ci.app.music.ui.activities.SplashScreenActivity;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Robolectric host's part for the app: the device's media library, the launcher, and running
 * the activities and the service that the app starts, as Android would. Run alone
 * (mvn test -Dtest=AppHost -Dtracks=FILE) it starts the app on a tracks file, prints the rows of
 * the main screen and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    /**
     * Files of the example library, stubs/tracks.txt.
     */
    public static final String BLUE = "/sdcard/Music/blue_morning.mp3", NIGHT = "/sdcard/Music/night_train.mp3",
            COPPER = "/sdcard/Music/copper_sky.mp3", AURORA = "/sdcard/Music/aurora.mp3";

    private static ServiceController<PlayerService> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the media library stand-in filled from a tracks file, with the durations that
     * ShadowMediaPlayer needs for its files.
     */
    public static void installMediaLibrary(String tracks) throws Exception {
        // The app leaves its databases open: keep the reports of that out of what is shown.
        CloseGuard.setEnabled(false);
        MediaLibraryProvider provider = Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        provider.load(new File(tracks));
        Cursor cursor = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
    }

    /**
     * Runs what is due on the main looper and lets one frame pass, as between two steps of a user.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Lets time pass, 10 ms a step on the main looper's clock and on the wall clock, until the
     * condition holds or 3 s have passed: animations run, and the app's background threads
     * (AsyncTask, Glide) finish.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Launches the app as the launcher does and returns the main screen that it opens.
     */
    public static MainActivity launch() throws Exception {
        return (MainActivity) open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashScreenActivity.class));
    }

    /**
     * Starts the splash screen with the intent, then runs the service commands and the activity
     * that it starts.
     */
    public static Activity open(Intent intent) throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        runService();
        return startActivity(next[0]);
    }

    /**
     * Runs an activity that the app started.
     */
    public static Activity startActivity(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Delivers the commands that the app sent to PlayerService to its one instance, creating it
     * on the first, and returns it. A service that stopped itself is destroyed first, as Android
     * does, and the next command creates another.
     */
    public static PlayerService runService() {
        if (service != null && service.get().getApplication() == app() && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null || service.get().getApplication() != app())
                service = Robolectric.buildService(PlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
        return service == null || service.get().getApplication() != app() ? null : service.get();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The rows that a list shows, a line each: the texts of the row's views.
     */
    public static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.append(texts(row).trim()).append('\n');
        }
        return rows.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        String texts = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    /**
     * Draws the window as a frame of the display: Robolectric draws none itself, so the frame's
     * time, which view animations run by, is set as the display would set it.
     */
    private static void drawFrame(View window, Bitmap bitmap) throws Exception {
        Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
        attachInfoField.setAccessible(true);
        Object attachInfo = attachInfoField.get(window);
        Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
        window.draw(new Canvas(bitmap));
    }

    /**
     * The start command: the app on the given tracks file, as a user sees it.
     */
    @Test
    public void start() throws Exception {
        installMediaLibrary(System.getProperty("tracks", "stubs/tracks.txt"));
        MainActivity main = launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lstTracks);
        System.out.println("The tracks screen shows:\n" + rows(list));

        // The first frame starts the rows' animation, the next ends it and the last shows the
        // rows; covers are decoded on Glide's threads meanwhile.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrame(screen, bitmap);
        idleUntil(() -> false);
        drawFrame(screen, bitmap);
        drawFrame(screen, bitmap);
        File png = new File(System.getProperty("screenshot", "target/main-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
