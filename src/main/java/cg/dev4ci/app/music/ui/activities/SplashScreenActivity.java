/*
 * Shows an animated splash screen while a background task prepares storage, then opens
 * MainActivity. Each onStart launches a new PreloadTask and onStop cancels it. The task's result
 * handler runs on the UI thread, hides the progress circle and calls startMainActivity. On the
 * first run, while the loading state is 0, the task creates the playlist tables, and
 * startMainActivity then stores state 1. When the activity was opened with ACTION_VIEW, the viewed
 * track replaces the now playing queue and starts playing before MainActivity opens.
 */
package cg.dev4ci.app.music.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cg.dev4ci.app.music.MainApp;
import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.storage.MediaQuery;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.playlist.TrackData;
import cg.dev4ci.app.music.util.AnimationHelper;
import cg.dev4ci.app.music.util.LoadingPreferences;
import cg.dev4ci.app.music.services.PlayerService;

public class SplashScreenActivity extends Activity {

    public static final String TAG = SplashScreenActivity.class.getSimpleName();
    private Context context;
    private PreloadTask preloadTask;
    private AnimationHelper animator;

    @BindView(R.id.splash_logo)
    ImageView mLogo;

    @BindView(R.id.splash_text_welcom)
    TextView mWelcom;

    @BindView(R.id.splash_circle)
    ProgressBar mCircle;

    /**
     * Launch MainActivity.
     * To be called after loading data.
     */
    public void startMainActivity() {
        // State 1 makes later runs of prepareData skip table creation, which runs only while the
        // state is 0.
        LoadingPreferences.setLoadingState(this, 1);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("_frame", 0);

        startActivity(intent);
        // Custom open and close animations replace the default transition into MainActivity.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions have to be requested before setContentView puts content in the
        // window; the explode runs for 15000 ms on both enter and exit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Explode explode = new Explode();
            explode.setDuration(15000);
            getWindow().setEnterTransition(explode);
            getWindow().setExitTransition(explode);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Application context shared with AnimationHelper and the storage calls made by
        // PreloadTask.
        context = getApplicationContext();
        animator = new AnimationHelper(context);

        // Fills mLogo, mWelcom and mCircle through SplashScreenActivity_ViewBinding; onStart uses
        // them, so binding must follow setContentView.
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animator.fadeInDelayed(mWelcom);
        animator.fadeIn(mLogo);
        mCircle.setVisibility(View.VISIBLE);

        // An AsyncTask instance can be executed only once, so each start runs a new one.
        preloadTask = new PreloadTask();
        preloadTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so leaving before preparation ends opens no MainActivity; the
        // next onStart starts a fresh task.
        if (!preloadTask.isCancelled()) {
            preloadTask.cancel(true);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory: LEVEL: " + level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky fullscreen is applied again each time the window gains focus, on API 19
        // and up where these flags exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
        }
    }

    /**
     * Inner, non-static class: it reaches the activity's context, views, getIntent and
     * startMainActivity directly.
     */
    public class PreloadTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread, so the storage and player work of the splash stays off the
            // UI thread.
            return prepareData(params);
        }

        /**
         * Short task to be executed when the activity first initialized.
         */
        protected Boolean prepareData(String... params) {
            if (LoadingPreferences.getLoadingState(context) == 0) {
                PlaylistDb.createTables(getBaseContext());
            }

            // a track opened from outside replaces the now playing queue
            Intent intent = getIntent();
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                TrackData singleTrack = MediaQuery.findSongByUri(MainApp.getAppContext(), uri);
                // A file that the library lacks comes back as a track without a file
                if (singleTrack.getFileUri() != null) {
                    // The queue is cleared before the single track is added, so index 0 passed to
                    // startPlayingTrack is that track.
                    PlaylistDb.clearNowPlaying(context);
                    PlaylistDb.addToNowPlaying(context, singleTrack.getFileUri().toString());

                    PlayerService.startPlayingTrack(context, 0);
                }
            }
            // Always true; the value is only logged in onPrepared.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread, so onPrepared may touch views and start an activity.
            onPrepared(aBoolean);
        }

        /**
         * called when background task is finished.
         */
        protected void onPrepared(Boolean preparationState) {
            Log.i(TAG, "onPostExecute: " + preparationState);

            mCircle.setVisibility(View.INVISIBLE);

            startMainActivity();
        }
    }
}
