package com.renvolia.framework.player;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

/**
 * What the live and the on-demand player's binders share: their notification's content (small
 * icon, large image, two lines) and the calls that change it. Each binder draws the notification
 * its own way (displayNotification) and shows a downloaded image on its lock-screen controls
 * (artworkLoaded).
 */
public abstract class PlayerBinder extends Binder {

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected PlayerNotification notify;

    protected int notificationSmallImageId = 0;
    protected Bitmap notificationLargeImage;
    protected String notificationLine1;
    protected String notificationLine2;

    private final int notificationId;

    protected PlayerBinder(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Shows the notification (e.g. while the app is in the background); a non-empty title
     * replaces its first line.
     */
    public void showNotification(String title) {
        if (title != null && title.length() > 0) notificationLine1 = title;
        displayNotification();
    }

    public void hideNotification() {
        if (notify != null) notify.cancel(notificationId);
    }

    public void updateNotification(int smallImageRes, Bitmap largeImage) {
        notificationSmallImageId = smallImageRes;
        notificationLargeImage = largeImage;
        refreshNotification();
    }

    public void updateNotification(int smallImageRes, Bitmap largeImage, String line1, String line2) {
        notificationSmallImageId = smallImageRes;
        notificationLargeImage = largeImage;
        if (line1 != null) notificationLine1 = line1;
        if (line2 != null) notificationLine2 = line2;
        refreshNotification();
    }

    /**
     * As the Bitmap form, with the image downloaded from largeImageUrl; null lines are kept.
     */
    public void updateNotification(int smallImageRes, String largeImageUrl, String line1, String line2) {
        notificationSmallImageId = smallImageRes;
        if (line1 != null) notificationLine1 = line1;
        if (line2 != null) notificationLine2 = line2;
        refreshNotification();
        if (largeImageUrl != null && largeImageUrl.length() > 0 && handler != null) {
            PlayerNotification.loadBitmap(largeImageUrl, handler, new PlayerNotification.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    notificationLargeImage = bitmap;
                    refreshNotification();
                    artworkLoaded(bitmap);
                }
            });
        }
    }

    /**
     * Redraws the notification if it is showing.
     */
    protected void refreshNotification() {
        if (notify != null && notify.isShowing(notificationId)) displayNotification();
    }

    /**
     * Shows (or replaces) the notification with the current content.
     */
    protected abstract void displayNotification();

    /**
     * The image updateNotification downloaded, for the lock-screen controls.
     */
    protected abstract void artworkLoaded(Bitmap artwork);
}
