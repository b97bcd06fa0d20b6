package au.com.prinovan.smoothfm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;

/**
 * The start command (see README): the station's stand-in server, then the app from its launcher
 * until the main screen; prints the activity reached and the texts it shows.
 * -Dstart.offline=true keeps the server stopped.
 */
public class Start extends AppTestCase {

    @Test
    public void start() {
        if (Boolean.getBoolean("start.offline")) server.stop();
        Activity top = launch(null, SRMainActivity.class, 60000);
        runUntil(() -> false, 1000);
        System.out.println("Activity reached: " + top.getClass().getName());
        print(top.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
