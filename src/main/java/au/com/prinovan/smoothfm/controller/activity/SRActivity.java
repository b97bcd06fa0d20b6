/*
 * An abstract base activity that drives the header play button, the on-demand podcast bar with its
 * scrub bar, a banner ad and the exit dialog. onResume registers the activity as the on-demand
 * listener on the shared application object. It then shows either the on-demand state or the live
 * player state, and wires the seek bar. The player callbacks (setState, setProgressPercent,
 * setBufferPercent, setError) are posted with runOnUiThread before they touch views.
 * smoothApp.currentPodcast is the shared switch: while it is set, the buttons act on the podcast,
 * and otherwise they act on the live stream.
 */
package au.com.prinovan.smoothfm.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.fragment.podcast.SRPodcastFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.Log;

import java.util.Locale;

/**
 * Smooth Regional base activity. Handles the player header, podcast bar, scrub bar, ads and exit dialog.
 */

public abstract class SRActivity extends BaseActivity implements SRPodcastFragment.OnPodcastPlayListener, SeekBar.OnSeekBarChangeListener, OnDemandServiceListener, View.OnTouchListener {
    /**
     * Passed to the app-events activation each time the activity resumes.
     */
    protected static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * The application singleton, read once when the activity object is built. It holds
     * currentPodcast and currentStation and runs the stream and on-demand calls.
     */
    protected SRMainApplication smoothApp = SRMainApplication.getInstance();
    /**
     * The last banner built by startAdMob. It is kept so that a later reload with the same unit id
     * resumes it instead of building a new one.
     */
    private AdView adView;
    @Optional
    @InjectView(R.id.prgBuffering)
    ProgressBar prgBuffering;
    /**
     * Required, so onStart can hide it without a null check.
     */
    @InjectView(R.id.vwToolbarDivider)
    View vwToolbarDivider;
    @Optional
    @InjectView(R.id.lytPodcastHeader)
    RelativeLayout lytPodcastHeader;
    @Optional
    @InjectView(R.id.skProgress)
    SeekBar skProgress;
    @Optional
    @InjectView(R.id.txtProgress)
    TextView txtProgress;
    @Optional
    @InjectView(R.id.txtDuration)
    TextView txtDuration;
    @Optional
    @InjectView(R.id.btnPlayerPlayStop)
    ImageButton btnPlayerHeaderPlayStop;
    @Optional
    @InjectView(R.id.lytHeader)
    LinearLayout lytHeader;

    /**
     * Names the key in the "ads" config section whose value is added to the base ad tag. When it
     * is null or empty, the "homeAdTag" value is used instead.
     */
    protected String mAdTag = null;

    /**
     * Creates an instance of the activity. Sets the play button images.
     *
     * @param savedInstanceState Bundle of the state of the activity currently being loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, before the button drawables are chosen.
        super.onCreate(savedInstanceState);

        /** Setup default play button */
        playButtonResourceId = R.drawable.smooth_play;
        pauseButtonResourceId = R.drawable.smooth_pause;
        stopButtonResourceId = R.drawable.smooth_stop;
        blankButtonResourceId = R.drawable.smooth_play_blank;

    }

    /**
     * Activates Facebook app events and sets up the on demand player header and scrub bar.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Facebook Activate
        try {
            // Kept inside the try so that a failure to activate is only logged and the rest of the
            // resume still runs.
            AppEventsLogger.activateApp(SRMainApplication.getInstance(), FACEBOOK_APP_ID);

        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }


        // Sends the on-demand callbacks (state, progress, buffer, error) to this activity from now
        // on.
        smoothApp.setOnDemandServiceListener(this);

        // A layout without lytHeader skips all header and scrub bar setup.
        if (lytHeader != null) {

            // The podcast bar is shown only when a podcast is selected and on-demand playback is
            // paused or playing. In that case the header button reflects the on-demand state.
            // Otherwise the bar is hidden and the button reflects the live player state.
            if (smoothApp.currentPodcast != null && (app.getOnDemandState() == StreamingApplication.PlayerState.PAUSED ||
                    app.getOnDemandState() == StreamingApplication.PlayerState.PLAYING)) {

                if (lytPodcastHeader != null)
                    lytPodcastHeader.setVisibility(View.VISIBLE);

                setState(app.getOnDemandState());
            } else {
                if (lytPodcastHeader != null)
                    lytPodcastHeader.setVisibility(View.GONE);
                updatePlayer(app.getPlayerState());

            }

            if (skProgress != null) {
                Log.e("OD skProgress != null");
                // The range is 0–99. The percent callbacks write straight into it, and the seek in
                // onStopTrackingTouch treats it as a percentage of the duration.
                skProgress.setMax(99);
                // The touch listener runs before the seek bar handles the touch, so onTouch can
                // block drags while on-demand playback is not playing.
                skProgress.setOnTouchListener(this);
                skProgress.setOnSeekBarChangeListener(this);
                // Multiplies the bar's progress drawable by the scrub colour.
                skProgress.getProgressDrawable().setColorFilter(
                        new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.scrub), PorterDuff.Mode.MULTIPLY));

                // Set the seek bar to be the whole view
                final View parent = (View) skProgress.getParent();
                // Posted so that it runs after layout, when the parent's hit rect has a real size.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        final Rect r = new Rect();
                        parent.getHitRect(r);
                        // Turns the parent's hit rect into the parent's own coordinates. For
                        // example, (10, 200, 710, 260) becomes (0, 0, 700, 60), so a touch
                        // anywhere in the parent is passed to the seek bar.
                        r.right -= r.left;
                        r.bottom -= r.top;
                        r.top = 0;
                        r.left = 0;
                        // A NullPointerException here is caught and ignored, so the delegate is
                        // just not set.
                        try {
                            if (parent != null && skProgress != null)
                                parent.setTouchDelegate(new TouchDelegate(r, skProgress));
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the live player state on the header button and spinner. It is posted to the UI thread,
     * so it can be called from any thread. Nothing changes unless both views exist. Only STOPPED,
     * BUFFERING and PLAYING are handled, and any other state leaves the views as they are.
     */
    public void updatePlayer(final StreamingApplication.PlayerState playerState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnPlayerHeaderPlayStop != null && prgBuffering != null) {
                    if (playerState == StreamingApplication.PlayerState.STOPPED) {
                        btnPlayerHeaderPlayStop.setImageResource(R.drawable.smooth_play);
                        btnPlayerHeaderPlayStop.setContentDescription(getString(R.string.talkback_play_button));
                        btnPlayerHeaderPlayStop.setVisibility(View.VISIBLE);
                        prgBuffering.setVisibility(View.INVISIBLE);
                    } else if (playerState == StreamingApplication.PlayerState.BUFFERING) {
                        btnPlayerHeaderPlayStop.setContentDescription(getString(R.string.talkback_buffering_button));
                        btnPlayerHeaderPlayStop.setVisibility(View.INVISIBLE);
                        prgBuffering.setVisibility(View.VISIBLE);
                    } else if (playerState == StreamingApplication.PlayerState.PLAYING) {
                        // The live stream shows a stop image. setState shows a pause image for
                        // on-demand playback instead.
                        btnPlayerHeaderPlayStop.setImageResource(R.drawable.smooth_stop);
                        btnPlayerHeaderPlayStop.setContentDescription(getString(R.string.talkback_stop_button));
                        btnPlayerHeaderPlayStop.setVisibility(View.VISIBLE);
                        prgBuffering.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Called when the activity becomes visible to the user. Reloads the ads, hides the divider line on Lollipop and above
     * and tints the buffering indicator.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, so the banner is resumed or rebuilt after
        // the activity comes back.
        reloadAds();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vwToolbarDivider.setVisibility(View.GONE); // Hide divider on Lollipop
        }
        // Tints the spinner with the accent colour.
        if (prgBuffering != null)
            prgBuffering.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Screens whose layout has no lytAdMob container get no ad.
     */
    public void reloadAds() {
        final RelativeLayout lytAdMob = ButterKnife.findById(this, R.id.lytAdMob);

        if (lytAdMob != null) {
            startAdMob(lytAdMob);
        }
    }


    /**
     * Resumes the current AdMob Ad if it has the same ad unit, otherwise loads a new one.
     */
    private void startAdMob(final RelativeLayout lytAdMod) {
        final String fullAdTag = getAdUnitIdForActivity();

        Log.e("fullAdTag = " + fullAdTag);

        // A null or empty unit id means no ad is shown and nothing is loaded.
        if ((fullAdTag != null) && (fullAdTag.length() > 0)) {
            // The unit id is compared without regard to case. A match resumes the existing banner
            // instead of loading a new one.
            if (adView != null && adView.getAdUnitId().equalsIgnoreCase(fullAdTag)) {
                adView.resume();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Clears the container first, so only the new banner sits in it.
                        lytAdMod.removeAllViews();
                        adView = new AdView(thisActivity);

                        //Set the Adsize and it's ID
                        adView.setAdSize(AdSize.BANNER);
                        adView.setAdUnitId(fullAdTag);

                        //Setup the AdListener
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Log.e("Adview onAdClosed()");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.e("Adview onAdFailedToLoad(" + errorCode + ")");
                            }

                            @Override
                            public void onAdLeftApplication() {
                                Log.e("Adview onAdLeftApplication()");
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.e("Adview onAdLoaded()");
                            }

                            @Override
                            public void onAdOpened() {
                                Log.e("Adview onAdOpened()");
                            }
                        });

                        //Add the view into the relative layout
                        lytAdMod.addView(adView);
                        // Raises the container above its siblings, so the banner is drawn on top.
                        lytAdMod.bringToFront();

                        //Load the ad
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                .build();

                        adView.loadAd(adRequest);
                    }
                });
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private String getAdUnitIdForActivity() {
        boolean testAd = false;
        // Starts from the base tag in the config. With no current station, this base tag is
        // returned unchanged.
        String adTag = app.config.getValue("ads", "baseAdTag");
        if (smoothApp.currentStation != null) {
            final String location = smoothApp.currentStation.getValue("location");

            // Both the tag and the station location must be non-null before the location is put in
            // and the per-screen suffix is added.
            if (adTag != null && location != null) {
                if (adTag.contains("#LOCATION#")) {
                    // For example, a base "ads/#LOCATION#_" with the location "north" becomes
                    // "ads/north_", and the suffix from the config is then appended.
                    adTag = adTag.replace("#LOCATION#", location);
                }

                Log.e("getAdUnitIdForActivity() testAd = " + testAd);
                if (testAd) {
                    if (mAdTag != null && mAdTag.length() > 0) {
                        adTag = adTag + app.config.getValue("testAds", mAdTag);
                        Log.e("getAdUnitIdForActivity() testAd = " + testAd + " mAdTag = " + mAdTag);
                    } else {
                        adTag = adTag + app.config.getValue("testAds", "homeAdTag");
                        Log.e("getAdUnitIdForActivity() testAd = " + testAd + " homeAdTag");
                    }

                } else {
                    // Uses the suffix named by mAdTag, or the "homeAdTag" suffix when mAdTag is
                    // null or empty.
                    if (mAdTag != null && mAdTag.length() > 0) {
                        adTag = adTag + app.config.getValue("ads", mAdTag);
                    } else {
                        adTag = adTag + app.config.getValue("ads", "homeAdTag");

                    }
                }
            }
        }
        return adTag;
    }

    /**
     * Called if a podcast is loaded and the close button is pushed. Sets the current podcast to null,
     * hides the podcast bar and stops on demand playback.
     */
    public void closePodcastBar() {
        // Does nothing when no podcast is selected. Clearing currentPodcast sends the header
        // button back to controlling the live stream.
        if (smoothApp.currentPodcast != null) {
            smoothApp.currentPodcast = null;
            if (lytPodcastHeader != null)
                lytPodcastHeader.setVisibility(View.GONE);

            app.stopOnDemand();
        }
    }

    /**
     * If a podcast is loaded, sets it to null, stops on demand playback and starts the live stream.
     * Otherwise starts or stops the live stream.
     */
    @Override
    public void onPlayStopButtonListener(View v) {
        // With a podcast selected, this drops the podcast, stops on-demand playback and starts the
        // live stream in that order, switching the player straight to live.
        if (smoothApp.currentPodcast != null) {
            smoothApp.currentPodcast = null;
            if (lytPodcastHeader != null)
                lytPodcastHeader.setVisibility(View.GONE);

            app.stopOnDemand();
            smoothApp.startStream();
        } else {
            // With no podcast selected, the button toggles the live stream based on whether it is
            // playing.
            if (!smoothApp.isPlaying()) {
                smoothApp.startStream();
            } else
                smoothApp.stopStreaming();
        }
    }

    /**
     * Switches between on demand and the live stream.
     *
     * @param v View of the current button
     */
    public void onPlayStopHeaderButtonListener(View v) {
        if (smoothApp.currentPodcast != null) {

            // A stopped podcast is rebuilt and started again. A podcast that is paused or playing
            // is toggled by pauseResumeOnDemand instead.
            if (app.isOnDemandStopped()) {
                OnDemandItem onDemandItem = smoothApp.currentPodcast.toOnDemandItem();

                smoothApp.initOnDemand(onDemandItem);

                // With no saved info for this item, playback starts from the beginning.
                int startPosition = 0;

                // Resume
                OnDemandInfo info = app.getOnDemandInfo(onDemandItem.id);
                if (info != null) {
                    startPosition = info.position;
                    // Resumes a little before the saved point. With a saved position of 95000 ms
                    // and an interval of 5000 ms, playback starts at 90000 ms. Any saved position
                    // at or below the interval starts from 0.
                    if (startPosition > smoothApp.REWIND_INTERVAL_MSECS) {
                        startPosition -= smoothApp.REWIND_INTERVAL_MSECS;
                    } else {
                        startPosition = 0;
                    }
                }
                smoothApp.startOnDemand(startPosition);
            } else {
                app.pauseResumeOnDemand();
            }
        } else {
            if (!smoothApp.isPlaying()) {
                smoothApp.startStream();
            } else {
                smoothApp.stopStreaming();
            }
        }
    }

    /**
     * Called when the user presses the back button and the exit dialog box needs to be prompted. Creates a confirmation dialog
     * which confirms whether the user wants to minimise the app, exit the app or cancel the exit prompt.
     */
    protected void showExitDialog() {
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.DialogBaseTheme);
        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(wrapper);
        exitDialogBuilder.setTitle(getString(R.string.exit_title_text));
        exitDialogBuilder.setMessage(getString(R.string.exit_message_text));
        // Back or a touch outside the dialog dismisses it, the same as Cancel.
        exitDialogBuilder.setCancelable(true);
        exitDialogBuilder.setPositiveButton(R.string.exit_exit_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removes the monitor's observers before the activity finishes and playback stops.
                if (smoothApp.monitor != null)
                    smoothApp.monitor.deleteObservers();
                finish();
                app.stopOnDemand();
                app.stopStreaming();
                app.exit();
                // Ends the whole process once both kinds of playback are stopped and the
                // application has run its exit.
                System.exit(0);
            }
        });
        exitDialogBuilder.setNegativeButton(R.string.exit_cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        exitDialogBuilder.setNeutralButton(R.string.exit_minimise_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Minimising stops only a paused podcast. Audio that is playing carries on after
                // the activity finishes.
                if (app.isOnDemandPaused())
                    app.stopOnDemand();
                finish();
                Toast.makeText(thisActivity, R.string.exit_minimise_text, Toast.LENGTH_SHORT).show();
            }
        });
        Dialog exitDialog = exitDialogBuilder.create();
        exitDialog.show();
    }

    /**
     * Shows the podcast controls once a podcast has been selected to play.
     */
    @Override
    public void onPodcastPlay() {
        Log.d("onPodcastPlay()");
        // Requires the layout to contain lytPodcastHeader, because this field is used here without
        // a null check.
        lytPodcastHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks once, when the drag on the bar ends, to where the bar was let go. onTouch lets the
     * drag through only while on-demand is playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The duration is divided first, in integer maths. For example, 250000 ms / 100 = 2500,
        // and at progress 40 that gives 100000 ms.
        int playPositionInMillisecconds = smoothApp.getOnDemandDuration() / 100 * seekBar.getProgress();
        // Seeks once, to the position worked out above.
        smoothApp.seekOnDemand(playPositionInMillisecconds);

        // Updates the time labels right away instead of waiting for the next progress callback.
        setTimeOnDemandTimeInfo(playPositionInMillisecconds, smoothApp.getOnDemandDuration());
    }

    @Override
    public void setBufferPercent(final int percent) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skProgress != null) {
                    // The percent goes straight into the 0–99 bar as the buffered share. The bar
                    // caps any higher value at its maximum.
                    skProgress.setSecondaryProgress(percent);
                }
            }
        });
    }

    @Override
    public void setProgressPercent(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skProgress != null) {
                    // The percent sets the bar directly. The labels, however, are worked out from
                    // the application's position and duration in milliseconds.
                    skProgress.setProgress(percent);

                    setTimeOnDemandTimeInfo(smoothApp.getOnDemandPosition(), smoothApp.getOnDemandDuration());
                }
            }
        });

    }

    @Override
    public void setPlaylistIdx(int idx) {

    }

    /**
     * Shows the on-demand state on the header button. IDLE, PAUSED and STOPPED show play,
     * BUFFERING shows a blank image with the spinner, and PLAYING shows pause. Nothing changes
     * unless both views exist.
     */
    @Override
    public void setState(final StreamingApplication.PlayerState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnPlayerHeaderPlayStop != null && prgBuffering != null) {
                    switch (state) {
                        case IDLE:
                        case PAUSED:
                        case STOPPED:
                            btnPlayerHeaderPlayStop.setImageResource(R.drawable.smooth_play);
                            btnPlayerHeaderPlayStop.setContentDescription(getString(R.string.talkback_play_button));
                            prgBuffering.setVisibility(View.GONE);
                            break;

                        case BUFFERING:
                            btnPlayerHeaderPlayStop.setImageResource(R.drawable.blank_button);
                            btnPlayerHeaderPlayStop.setContentDescription(getString(R.string.talkback_buffering_button));
                            prgBuffering.setVisibility(View.VISIBLE);
                            break;

                        case PLAYING:
                            btnPlayerHeaderPlayStop.setImageResource(R.drawable.smooth_pause);
                            btnPlayerHeaderPlayStop.setContentDescription(getString(R.string.talkback_pause_button));
                            prgBuffering.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void setError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows one fixed toast text for every error, whatever message is passed in.
                Toast.makeText(thisActivity, "Error with the Podcast, please try later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the seek bar does not move. That happens only when
        // the touched view is the seek bar and on-demand playback is not playing. Other views, and
        // any exception, leave consumed false and the touch goes through.
        boolean consumed = false;
        Log.d("OD onTouch()");
        if (v != null) {
            try {
                if (v.getId() == R.id.skProgress) {
                    if (smoothApp.isOnDemandPlaying()) {
                        Log.d("OD novaApp.isOnDemandPlaying()");
                    } else consumed = true;
                }
            } catch (Exception e) {
            }
        }
        return consumed;
    }

    // Time info
    protected void setTimeOnDemandTimeInfo(int playPositionMs, int durationMs) {
        // Only txtProgress is checked, so txtDuration has to exist whenever it does. For a
        // duration of 250000 ms at position 100000, this shows "01:40" and "-02:30".
        if (txtProgress != null) {
            txtProgress.setText(getTimeFromMs(playPositionMs));
            txtProgress.setContentDescription("Progress " + getAccesibleTimeFromMs(playPositionMs));
            txtDuration.setText("-" + getTimeFromMs(durationMs - playPositionMs));
            txtDuration.setContentDescription("Remaining " + getAccesibleTimeFromMs(durationMs - playPositionMs));

        }
    }

    /**
     * Zero or negative input gives "00:00". Hours are shown, without padding, only when there is
     * at least one, and they wrap at 24. For example, 3725000 ms gives "1:02:05".
     */
    private String getTimeFromMs(int ms) {
        String time = "00:00";

        if (ms > 0) {
            final int seconds = ms / 1000 % 60;
            final int minutes = ms / 60000 % 60;
            final int hours = ms / 3600000 % 24;

            if (hours > 0) {
                time = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
            } else {
                time = String.format(Locale.US, "%02d:%02d", minutes, seconds);
            }
        }

        return time;
    }

    /**
     * Builds the spoken form of the same time. Unlike getTimeFromMs it has no guard for zero, so 0
     * gives "00 minutes 00 seconds" and 65000 gives "01 minutes 05 seconds".
     */
    private String getAccesibleTimeFromMs(int ms) {
        String time;

        final int seconds = ms / 1000 % 60;
        final int minutes = ms / 60000 % 60;
        final int hours = ms / 3600000 % 24;

        if (hours > 0) {
            time = String.format(Locale.US, "%d hours %02d minutes %02d seconds", hours, minutes, seconds);
        } else {
            time = String.format(Locale.US, "%02d minutes %02d seconds", minutes, seconds);
        }

        return time;
    }
}
