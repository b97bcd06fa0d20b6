package com.renvolia.framework.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the app's activities. While resumed, an activity observes the player monitor and gets
 * its notices through update(). The app counts as in the foreground while any of its activities
 * is started.
 */
public class FrameworkActivity extends AppCompatActivity implements Observer {

    private static int startedActivities = 0;

    protected MainApplication app;
    protected FrameworkActivity thisActivity;
    protected Handler handler;

    protected int playButtonResourceId;
    protected int pauseButtonResourceId;
    protected int stopButtonResourceId;
    protected int blankButtonResourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MainApplication.getInstance();
        thisActivity = this;
        handler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (startedActivities++ == 0) {
            MainApplication.setForeground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app.monitor != null) {
            app.monitor.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        if (app.monitor != null) {
            app.monitor.deleteObserver(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--startedActivities == 0) {
            MainApplication.setBackground();
        }
    }

    /**
     * Player states from the monitor go to updatePlayer; the live player's final error is shown
     * to the user.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable == app.monitor && data instanceof PlayerState) {
            updatePlayer((PlayerState) data);
        } else if (observable == app.monitor && data instanceof Exception) {
            final String message = ((Exception) data).getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FrameworkActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows the live player state on the screen's play controls; may be called off the UI
     * thread. This base has no controls.
     */
    public void updatePlayer(PlayerState playerState) {
    }

    public void onPlayStopButtonListener(View v) {
        if (app.isPlaying()) {
            app.stopStreaming();
        } else {
            app.startStreaming();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when Back goes down, before the default back handling.
     */
    public void onKeyBack() {
    }
}
