package com.renvolia.framework.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.MainApplication.InitStatus;
import com.renvolia.framework.utils.Log;

import org.json.JSONObject;

/**
 * The launcher's base: it configures the framework (initConfig), starts its initialisation and
 * acts on the outcome. STATUS_INITIALISED goes on with startMainActivity(false). A forced or
 * offered update leads to the update page, a disabled app only says so, and any other status
 * reports the failure; each of these ends the start.
 */
public abstract class IntroActivity extends FrameworkActivity implements MainApplication.FrameworkInitialisedListener {

    protected String configUrl;
    protected String stationsUrl;
    protected int configResId;
    protected int stationsResId;

    protected abstract void initConfig();

    protected abstract void startMainActivity(boolean alreadyInitialised);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initConfig();

        if (!app.frameworkInitialised) {
            if (app.frameworkInitialising) {
                // An init already running reports to this activity instead.
                app.setInitialisedListener(this);
            } else {
                app.initFramework(this);
            }
        }
    }

    /**
     * Arrives on the init thread, or for STATUS_TIMEOUT on the application's handler.
     */
    @Override
    public void onFrameworkInitialised(final InitStatus status, final Object data) {
        Log.d("onFrameworkInitialised(" + status + ")");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                switch (status) {
                    case STATUS_INITIALISED:
                        startMainActivity(false);
                        break;
                    case STATUS_FORCE_UPDATE:
                        showEndDialog("Update required", "This version is no longer supported. Please update the app to continue.",
                                "market://details?id=" + getPackageName());
                        break;
                    case STATUS_OTA_UPDATE_AVAILABLE:
                        showEndDialog("Update available", "A new version of the app is available.",
                                ((JSONObject) data).optString("DownloadUrl"));
                        break;
                    case STATUS_DISABLED:
                        showEndDialog("Unavailable", "This app is currently unavailable.", null);
                        break;
                    case STATUS_NO_NETWORK:
                        showEndDialog("No connection", "Please check your network connection and try again.", null);
                        break;
                    default:
                        showEndDialog("Error", "The app could not start (" + status + "). Please try again later.", null);
                        break;
                }
            }
        });
    }

    /**
     * Shows the message; its button opens updateUrl, when given, and closes the activity.
     */
    private void showEndDialog(String title, String message, final String updateUrl) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(updateUrl != null ? "Update" : "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (updateUrl != null) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                            } catch (ActivityNotFoundException e) {
                                Log.e("No activity for " + updateUrl);
                            }
                        }
                        finish();
                    }
                })
                .show();
    }
}
