/*
 * Shows a splash screen, optionally carrying an ad as video, image, audio or a tappable link, then
 * moves on to the main screen. onCreate stops the alarm service, reads the ad from the launching
 * intent's extras and picks how leaving is triggered: either media completion or a once-per-second
 * countdown posted on the inherited handler. Media completion, the countdown, the back key and
 * both close buttons all exit through switchToNextActivity, which cancels the countdown, stops
 * playback, sets AlarmService.stop and starts SRMainActivity. Tapping an ad that has a link opens
 * SRIntroActivity and a browser instead.
 */
package au.com.prinovan.smoothfm.controller.activity.splash;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.service.AlarmService;

import com.squareup.picasso.Picasso;
import com.renvolia.framework.controller.activity.FrameworkActivity;
import com.renvolia.framework.utils.Log;

public class SRSplashActivity extends FrameworkActivity {

    /**
     * Display time in seconds from the displayTime extra; 0 when absent.
     */
    private int splashTimer = 0;
    /**
     * Stays -1 until the first countdown tick records the start time.
     */
    private long splashStartTime = -1;
    private MediaPlayer mediaPlayer;
    private String imageUrl = null;
    private String link = null;
    private String audioUrl = null;
    private String videoUrl = null;
    private VideoView vidSplashAds;

    /**
     * Shared by the video view and the audio player, so either one finishing leaves the splash.
     */
    private MediaPlayer.OnCompletionListener onMediaCompletion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {
            switchToNextActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate ()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);

        // Any failure stopping the alarm service is swallowed so the splash still shows.
        try {
            Intent i = new Intent(this, AlarmService.class);
            stopService(i);
        } catch (Exception e) {
        }

        if (getIntent() != null && getIntent().getExtras() != null) {

            // A videoUrl extra wins outright: image, link, audio and display time are then not
            // read at all.
            if (getIntent().getExtras().containsKey("videoUrl")) {
                videoUrl = getIntent().getExtras().getString("videoUrl");
            } else {

                if (getIntent().getExtras().containsKey("imageUrl"))
                    imageUrl = getIntent().getExtras().getString("imageUrl");

                if (getIntent().getExtras().containsKey("link")) {
                    link = getIntent().getExtras().getString("link");

                    // An empty link counts as no link, so taps on the ad do nothing.
                    if (link.length() == 0)
                        link = null;
                }

                if (getIntent().getExtras().containsKey("audioUrl"))
                    audioUrl = getIntent().getExtras().getString("audioUrl");

                if (getIntent().getExtras().containsKey("displayTime"))
                    splashTimer = getIntent().getExtras().getInt("displayTime");
            }
        }

        if (videoUrl != null) {
            vidSplashAds = (VideoView) findViewById(R.id.vidSplashAds);
            vidSplashAds.setVisibility(View.VISIBLE);
            vidSplashAds.setMediaController(new MediaController(this));
            vidSplashAds.setVideoURI(Uri.parse(videoUrl));
            vidSplashAds.requestFocus();
            vidSplashAds.start();
            vidSplashAds.setOnCompletionListener(onMediaCompletion);
        } else if (imageUrl != null) {
            // Get an instance of the image view
            final ImageView imgSplashAds = (ImageView) findViewById(R.id.imgSplashAds);
            imgSplashAds.setVisibility(View.VISIBLE);
            Picasso.with(this).load(imageUrl).into(imgSplashAds);
        }

        // With audio or video, leaving is driven by its completion, not by the timer. Without
        // either, or when the audio fails to load, the countdown runs instead.
        if (audioUrl != null && audioUrl.length() > 0) {
            // Try and load in the URI string as a sound
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(onMediaCompletion);
            } catch (Exception e) {
                // If the audio cannot be set up or started, fall back to the timed countdown so
                // the splash does not stay up indefinitely.
                handler.post(splashCountDownTimer);
            }
        } else if (videoUrl == null && handler != null) {
            handler.post(splashCountDownTimer);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(splashCountDownTimer);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Only acts when a link was given. It stops the countdown and any playback, then starts
     * SRIntroActivity followed by the browser on the link, so the browser opens on top of the
     * intro screen. Finally it closes the splash without going through SRMainActivity.
     */
    public void onAdsClickListener(View v) {

        if (link != null) {
            if (handler != null)
                handler.removeCallbacks(splashCountDownTimer);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception e) {

                }
            }
            if (vidSplashAds != null) {
                try {
                    vidSplashAds.stopPlayback();
                } catch (Exception e) {

                }
            }

            Intent intent = new Intent(this, SRIntroActivity.class);
            startActivity(intent);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
            finish();
        }
    }

    public void onCloseSplashClickListener(View v) {
        switchToNextActivity();
    }

    public void onCloseButtonClickListener(View v) {
        switchToNextActivity();
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Log.d("onKeyDown()");
        // Back does not simply close the splash; it skips ahead to the main screen and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switchToNextActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once per second until more than splashTimer seconds have passed. With displayTime 5 the
     * limit is 5000 ms, so ticks at about 0, 1000 and on up to 5000 ms repost, and the tick near
     * 6000 ms leaves. With no displayTime the limit is 0, so the second tick, about a second in,
     * leaves.
     */
    Runnable splashCountDownTimer = new Runnable() {
        public void run() {

            // Dropping any pending copy first keeps at most one tick queued.
            handler.removeCallbacks(splashCountDownTimer);
            if (splashStartTime == -1) {
                splashStartTime = System.currentTimeMillis();
            }

            long currentTime = System.currentTimeMillis();
            long diff = currentTime - splashStartTime;

            Log.e("diff = " + diff);

            if (diff > (splashTimer * 1000)) {
                handler.removeCallbacks(splashCountDownTimer);
                switchToNextActivity();
            } else {
                handler.postDelayed(splashCountDownTimer, 1000);
            }
        }
    };

    public void switchToNextActivity() {

        Log.e("ADS switchToNextActivity ()");

        if (handler != null) {
            handler.removeCallbacks(splashCountDownTimer);
        }

        // Errors from reset or release are swallowed so that the hand-over to the main screen
        // always goes ahead.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {

            }
        }

        if (vidSplashAds != null) {
            try {
                vidSplashAds.stopPlayback();
            } catch (Exception e) {

            }
        }

        AlarmService.stop = true;

        final Intent intent = new Intent(this, SRMainActivity.class);
        startActivity(intent);

        finish();
    }

}
