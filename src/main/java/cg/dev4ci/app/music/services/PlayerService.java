/*
 * Plays tracks from the playlist database through one MediaPlayer and drives a floating
 * mini-player widget that shows the track and forwards button presses back here. Other components
 * send intents through the static helpers, and onStartCommand dispatches them by action: play or
 * resume, show or hide the widget, or make it removable. Widget callbacks map to resume-or-skip,
 * pause toggling, repeating seek timers and activity launches. The playbackState string decides
 * whether a play request resumes the paused player or loads a new track, and startTrack tears down
 * the old player before creating the next one. Phone calls and noisy-audio broadcasts pause
 * playback, while a timer pushes the current position to the widget once a second.
 */
package cg.dev4ci.app.music.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cg.dev4ci.app.music.R;
import cg.dev4ci.app.music.storage.PlaylistDb;
import cg.dev4ci.app.music.playlist.TrackData;
import cg.dev4ci.app.music.util.ControlIds;
import cg.dev4ci.app.music.util.transform.CropCircleTransform;
import cg.dev4ci.app.music.widget.player.MiniPlayerWidget;
import cg.dev4ci.app.music.ui.activities.MainActivity;
import cg.dev4ci.app.music.ui.activities.SelectPlaylistActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the MediaPlayer and widget listener interfaces so that completion, errors and button
 * presses all call back into this one instance, which owns the player and the widget.
 */
public class PlayerService
extends IntentService
implements
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MiniPlayerWidget.WidgetControlListener,
MiniPlayerWidget.WidgetStateListener
{
    /// --------------- CONSTANTS
    private final IBinder binder = new PlayerBinder();

    /// --------------- PROPERTIES
    private TelephonyManager telephonyManager;
    /**
     * Kept as a field so that onDestroy can unregister this same listener with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Set only when a ringing or off-hook call paused audio that was actually playing. The idle
     * state resumes playback only in that case, so a pause the user made stays in place after a
     * call ends.
     */
    private boolean pausedByCall = false;

    /**
     * Holds "MEDIA_STATE_PLAYING", "MEDIA_STATE_PAUSED" or "MEDIA_STATE_STOPPED". It is set as the
     * last step of every play, pause and stop path and decides between resuming and starting a new
     * track.
     */
    private String playbackState;
    /**
     * Static so that getCurrentTrack can read it without a service instance; playTrackAt and
     * playByDirection replace it.
     */
    private static TrackData currentTrack;

    /**
     * Null while stopped, because stopPlayback releases the player and clears this field. The
     * timer tasks copy it into a local before using it.
     */
    private MediaPlayer player;
    /**
     * Created once by initWidget and cleared in onDestroy after its listeners are detached.
     */
    private MiniPlayerWidget widget;
    private SharedPreferences preferences;
    private CropCircleTransform coverTransformation;


    /* --------------- GETTERS
    --------------------------------------------------------------------------------------------*/
    public static TrackData getCurrentTrack() {
        // Never returns null; callers get an empty TrackData when nothing has been loaded yet.
        if (currentTrack == null) return new TrackData();
        return currentTrack;
    }

    /* --------------- METHODS
    --------------------------------------------------------------------------------------------*/
    private void playTrackAt(int index) {
        /// Case resume play
        if (index < 0 && playbackState == "MEDIA_STATE_PAUSED" &&
                this.player != null &&
                !this.player.isPlaying()) {
            // A negative index means resume, and it only applies when a paused, non-playing player
            // still exists. The widget is switched to playing and position polling restarts, since
            // pausePlayback stopped it.
            this.player.start();
            widget.getControls().setPlaying();
            this.startTrackingPosition();
        }
        else if (index >= 0) {
            // A non-negative index loads that song, and startTrack stops and replaces any current
            // player.
            currentTrack = PlaylistDb.getSongAt(getBaseContext(), index);
            this.startTrack();
        }
        else return;

        // Reached only from the two branches above; a negative index with nothing paused returns
        // early and leaves the state unchanged.
        playbackState = "MEDIA_STATE_PLAYING";
    }

    /**
     * Sends ACTION_PLAY_TRACKS with the index. onStartCommand reads it with a default of -1, which
     * asks playTrackAt to resume.
     */
    public static void startPlayingTrack(Context context, int index) {
        Intent sIntent = new Intent("ACTION_PLAY_TRACKS", null, context, PlayerService.class);
        sIntent.putExtra("EXTRA_TRACK_INDEX", index);
        context.startService(sIntent);
    }

    /**
     * A true flag shows the widget and false hides it. On API 23 and above the request is dropped
     * while overlay permission is missing.
     */
    public static void sendWidgetVisibility(Context context, boolean setVisibility) {
        Intent sIntent = new Intent("ACTION_CHANGE_STATE", null, context, PlayerService.class);
        sIntent.putExtra("EXTRA_CHANGE_STATE", setVisibility);
        context.startService(sIntent);
    }

    /**
     * Applies the same resume test as playTrackAt, so Previous or Next pressed while paused
     * resumes the current track instead of skipping. Otherwise PlaylistDb picks the next song in
     * the given direction.
     */
    private void playByDirection(String playingDirection) {
        /// Case resume play
        if (playbackState == "MEDIA_STATE_PAUSED" &&
                this.player != null &&
                !this.player.isPlaying()) {
            this.player.start();
            widget.getControls().setPlaying();
            this.startTrackingPosition();
        }
        // else get the track in the given direction
        else {
            // startTrack releases any current player before starting the new song.
            currentTrack = PlaylistDb.getNextSong(getBaseContext(), playingDirection);
            this.startTrack();
        }

        playbackState = "MEDIA_STATE_PLAYING";
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY fires when audio output is about to move to the speaker, so
     * playback pauses. The receiver is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayback();
        }
    };

    private void registerNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, intentFilter);
    }

    private void registerPlayNewAudioFilter() {
        /// Filter for new audio to play; no receiver is registered with it
        IntentFilter filter = new IntentFilter("cg.dev4ci.app.music.PlayNewAudio");
    }

    private void initPhoneListener() {
        //Handle incoming phone calls
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause, and remember that a call interrupted the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook and ringing share this branch. pausedByCall is set only if the
                    // player was actually playing, so a track the user had paused is not resumed
                    // later.
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (player != null && player.isPlaying()) {
                            pausePlayback();
                            pausedByCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle; resume what the call paused.
                        if (player != null) {
                            // pausePlayback left the state paused with the player kept, so
                            // playByDirection normally resumes the same track at its position
                            // instead of advancing.
                            if (pausedByCall) {
                                pausedByCall = false;
                                playByDirection("PLAY_DIRECTION_NEXT");
                            }
                        }
                        break;
                }
            }
        };
        // Register the listener with the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops position polling first, so the timer never reads a released player. It is safe with no
     * player, and startTrack calls it before every new track so at most one MediaPlayer exists.
     */
    private void stopPlayback() {
        this.stopTrackingPosition();
        if (this.player != null) {
            if (this.player.isPlaying()) this.player.stop();
            this.player.release();
            this.player = null;
        }
        // Update player
        if (this.widget != null) this.widget.getControls().setStopped();

        playbackState = "MEDIA_STATE_STOPPED";
    }

    /**
     * Keeps the player alive so a later resume continues at the same position. The widget shows
     * paused even when nothing was playing.
     */
    private void pausePlayback() {
        this.stopTrackingPosition();
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
        // Update player
        if (this.widget != null) this.widget.getControls().setPaused();

        playbackState = "MEDIA_STATE_PAUSED";
    }

    private void togglePlayPause() {
        // Every state other than playing goes through playByDirection: a paused player resumes,
        // while a stopped one loads the next song.
        if (this.playbackState == "MEDIA_STATE_PLAYING")
            this.pausePlayback();
        else this.playByDirection("PLAY_DIRECTION_NEXT");
    }

    private void startTrack() {
        try {
            stopPlayback();
            if (currentTrack == null) return;

            // Any exception from here to the end of the cover request is caught below and printed,
            // with no state rollback.
            this.player = MediaPlayer.create(this, currentTrack.getFileUri());
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.player.start();

            // Relies on initWidget having created the widget, which onCreate guarantees.
            showWidget();

            // Update player
            this.widget.getControls().setPlaying();
            // Resets the widget's position to 0 and gives it the duration in milliseconds from the
            // new player.
            this.widget.getControls().setPosition(0);
            this.widget.getControls().setDuration(this.player.getDuration());

            // To track position change
            this.stopTrackingPosition();
            // The stop call just before this ensures only one position timer runs.
            this.startTrackingPosition();
            // Load cover
            int cover_size = getResources().getDimensionPixelSize(R.dimen.cover_size);
            // The cover loads asynchronously at cover_size square, center-cropped and then passed
            // through the circle transform. Both callbacks check the widget for null because the
            // service may be destroyed before loading finishes.
            Glide.with(this)
                .load(currentTrack.getAlbumArtUri())
                .asBitmap()
                .override(cover_size, cover_size)
                .centerCrop()
                .transform(coverTransformation)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        //bitmap contains the downloaded image, so do something with it
                        if(widget != null) widget.getControls().setCover(bitmap);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed load clears the cover, so the previous track's art is not left
                        // showing.
                        if(widget != null) widget.getControls().setCover((Drawable) null);
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: onCreate and every onStartCommand call it, but each object is
     * created only once, so listeners are registered a single time.
     */
    private void initWidget() {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (this.widget == null) {
            this.widget = new MiniPlayerWidget.WidgetBuilder(this).build();
            this.widget.getControls().setControlListener(this);
            this.widget.getControls().setStateListener(this);
        }

        if (coverTransformation == null)
            coverTransformation = new CropCircleTransform(this);
    }

    /**
     * Restores the position last stored by savePosition, defaulting to (100, 100) before any drag
     * has been saved.
     */
    private void showWidget() {
        if(!this.widget.isShowing())
            this.widget.show(
                preferences.getInt("position_x", 100),
                preferences.getInt("position_y", 100)
            );
    }

    /**
     * Null-safe; clearing the field afterwards lets a new seek timer be created on the next long
     * press.
     */
    private void cancelSeekTimer() {
        Log.i("LOG", "resetSeekTimer: ");
        if(seekTimer!=null) {
            seekTimer.cancel();
            seekTimer.purge();
        }
        seekTimer = null;
    }

    /**
     * Each Timer owns a background thread. Because a cancelled Timer cannot schedule again, both
     * timers are replaced instead of reused.
     */
    private Timer positionTimer,
            seekTimer;
    /**
     * Starts a new timer without cancelling an existing one, so callers run stopTrackingPosition
     * first. Updates start after 1 s and repeat every 1 s on the timer thread.
     */
    private void startTrackingPosition() {
        Log.i("LOG", "startTrackingPosition: ");
        this.positionTimer = new Timer(PlayerService.class.getSimpleName());
        this.positionTimer.scheduleAtFixedRate(new TimerTask() {
            @Override public void run() {
                // The fields are copied to locals so each null check and the call that follows use
                // the same objects, even if the main thread clears the fields meanwhile.
                MiniPlayerWidget widget = PlayerService.this.widget;
                MediaPlayer player = PlayerService.this.player;
                if(widget != null && player != null)
                    widget.getControls().setPosition(player.getCurrentPosition());
            } }, 1000, 1000);
    }

    private void stopTrackingPosition() {
        Log.i("LOG", "stopTrackingPosition: ");
        if (this.positionTimer == null) return;
        this.positionTimer.cancel();
        this.positionTimer.purge();
        this.positionTimer = null;
    }

    /* --------------- OVERRIDES
    --------------------------------------------------------------------------------------------*/
    public PlayerService() { super(PlayerService.class.getSimpleName()); }

    /**
     * Returning null means clients cannot bind; all control goes through started intents and
     * widget callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the finished player first. The SYS_PLAY_MODE option then decides whether the
        // next track starts or playback stays stopped.
        stopPlayback();
        String playMode = PlaylistDb.getOptionValue(
                getBaseContext(), "SYS_PLAY_MODE"
        );
        // Case play mode is not 'Stop'
        if (!playMode.equals(ControlIds.stopButtonId))
            playByDirection("PLAY_DIRECTION_NEXT");
    }

    /**
     * Registers the call and noisy-audio listeners, marks the state stopped, then builds the
     * widget before any intent arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPhoneListener();
        registerNoisyReceiver();
        registerPlayNewAudioFilter();

        this.playbackState = "MEDIA_STATE_STOPPED";
        this.initWidget();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: stops playback, unregisters both listeners, then detaches and hides the
        // widget so no callback reaches a destroyed service.
        Log.d("PlayerService", "onDestroy: mediaStop");
        stopPlayback();
        unregisterReceiver(noisyReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Detach and hide widget
        this.widget.getControls().setControlListener(null);
        this.widget.getControls().setStateListener(null);
        this.widget.hide();
        this.widget = null;
        this.coverTransformation = null;
        this.preferences = null;
        super.onDestroy();
    }

    /**
     * stopPlayback releases the player, and a released MediaPlayer calls no listener, so
     * onCompletion is called here: the play mode is checked and the next track may start.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        stopPlayback();
        onCompletion(mediaPlayer);
        // Returning true tells MediaPlayer the error was handled, so the framework does not also
        // call onCompletion.
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("PlayerService", "onHandleIntent: " + intent.getAction());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents are handled here on the main thread. A null intent, as START_STICKY delivers
        // after the system restarts the service, is ignored.
        if (intent != null && intent.getAction() != null) {
            this.initWidget();

            switch (intent.getAction()) {
                case "ACTION_PLAY_TRACKS":
                    // A missing extra gives -1, which asks playTrackAt to resume.
                    int trackIndex = intent.getIntExtra("EXTRA_TRACK_INDEX", -1);
                    this.playTrackAt(trackIndex);
                    break;
                case "ACTION_CHANGE_STATE":
                    /// Check for 'SYSTEM_ALERT_WINDOW' permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Drawing over other apps requires this permission from API 23 on, so
                        // without it the request is logged and dropped.
                        if (!Settings.canDrawOverlays(this)) {
                            Log.w("PlayerService", "Can't change audio widget state! Device does not have drawOverlays permissions!");
                            break;
                        }
                    }
                    // Get visibility
                    boolean setVisibility = intent.getBooleanExtra("EXTRA_CHANGE_STATE", false);
                    // Case SHOW
                    if (setVisibility) showWidget();
                    // Case HIDE
                    else {
                        Log.d("PlayerService", "onStartCommand: HIDE");
                        this.widget.hide();
                    }
                    break;
                case "ACTION_CHANGE_REMOVABLE":
                    // Defaults to false when the extra is missing.
                    boolean isRemovable = intent.getBooleanExtra("EXTRA_CHANGE_REMOVABLE", false);
                    this.widget.setRemovable(isRemovable);
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after killing it, which is why null
        // intents must be tolerated above.
        return START_STICKY;
    }

    /// --------------- IMPLEMENTATION
    public class PlayerBinder extends Binder {
    }

    @Override
    public void savePosition(int x, int y) {
        // Called when the widget reports its x/y position; apply writes asynchronously, and
        // showWidget reads the values back.
        preferences.edit().putInt("position_x", x).putInt("position_y", y).apply();
    }

    @Override
    public void onWidgetStateChanged(MiniPlayerWidget.WidgetState state) {
        switch (state) {
            case EXPANDED:
                break;
            case COLLAPSED:
                break;
            case REMOVED:
                Log.d("PlayerService", "onWidgetStateChanged: REMOVED");
                // Stops the service, so that Android runs onDestroy's teardown once: playback stops
                // and the widget is hidden and cleared.
                this.stopSelf();
                break;
        }
    }

    @Override
    public boolean onPlaylistClicked() {
        Intent intent = new Intent(this, SelectPlaylistActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_nowPlaying", true);
        this.startActivity(intent); return true;
    }

    @Override
    public void onPlaylistLongClicked() {
        Log.d("PlayerService", "playlist long clicked");
    }

    @Override
    public void onPreviousClicked() {
        // If paused, this resumes the current track instead of moving back.
        this.playByDirection("PLAY_DIRECTION_PREV");
    }

    @Override
    public void onPreviousLongPressed() {
        Log.d("PlayerService", "previous long clicked");
        // Cancels any running seek timer, then seeks back 10 000 ms every 300 ms after a 300 ms
        // delay until release. For example, holding for 0.9 s at 45 s gives three ticks and lands
        // at 15 s.
        cancelSeekTimer();
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MediaPlayer player = PlayerService.this.player;
                if (player != null) player.seekTo(player.getCurrentPosition() - 10 * 1000);
            }
        }, 300, 300);
    }

    @Override
    public void onPreviousReleased() {
        // Ends the repeated seeking started by the long press.
        cancelSeekTimer();
    }

    @Override
    public boolean onPlayPauseClicked() {
        // Only the playing state pauses; paused resumes and stopped loads the next song.
        this.togglePlayPause();
        return true;
    }

    @Override
    public void onPlayPauseLongPressed() {
        Log.d("PlayerService", "play/pause long clicked");
    }

    @Override
    public void onNextClicked() {
        // If paused, this resumes the current track instead of skipping.
        this.playByDirection("PLAY_DIRECTION_NEXT");
    }

    @Override
    public void onNextLongPressed() {
        Log.d("PlayerService", "next long clicked");
        // Works like the rewind long press but moves forward: held 0.6 s at 20 s, two ticks reach
        // 40 s.
        cancelSeekTimer();
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MediaPlayer player = PlayerService.this.player;
                if (player != null) player.seekTo(player.getCurrentPosition() + 10 * 1000);
            }
        }, 300, 300);
    }

    @Override
    public void onNextReleased() {
        cancelSeekTimer();
    }

    @Override
    public void onAlbumClicked() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one,
        // and NEW_TASK is required from a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_nowPlaying", true);
        this.startActivity(intent);
        Log.d("PlayerService", "album clicked");
    }

    @Override
    public void onAlbumLongPressed() {
        Log.d("PlayerService", "album long clicked");
    }
}
