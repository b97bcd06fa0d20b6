// Stand-in for Google Play services' cast API (a device): the media player on the cast device.
// Written from its callers (AimChromecast); only the members they use. It plays nothing: it keeps
// the loaded item, the play/pause state and the position, records every request in getRequests()
// and prints it as "[cast device <name>] <request>".
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoteMediaClient {

    private final String deviceName;
    private final List<String> requests = new ArrayList<String>();
    private MediaInfo mediaInfo;
    private boolean playing;
    private boolean paused;
    private long position;
    private long positionTime;

    public RemoteMediaClient(String deviceName) {
        this.deviceName = deviceName;
    }

    public synchronized void load(MediaInfo mediaInfo, boolean autoplay, long playPosition, JSONObject customData) {
        this.mediaInfo = mediaInfo;
        position = playPosition;
        positionTime = System.currentTimeMillis();
        playing = autoplay;
        paused = !autoplay;
        record("load " + mediaInfo.getContentId() + " type=" + mediaInfo.getContentType()
                + " streamType=" + mediaInfo.getStreamType() + " autoplay=" + autoplay + " position=" + playPosition);
    }

    public synchronized void play() {
        if (mediaInfo != null && !playing) {
            positionTime = System.currentTimeMillis();
            playing = true;
            paused = false;
        }
        record("play");
    }

    public synchronized void pause() {
        if (playing) {
            position = getApproximateStreamPosition();
            playing = false;
            paused = true;
        }
        record("pause");
    }

    public synchronized void seek(long seekPosition) {
        position = seekPosition;
        positionTime = System.currentTimeMillis();
        record("seek " + seekPosition);
    }

    public synchronized void stop() {
        mediaInfo = null;
        playing = false;
        paused = false;
        position = 0;
        record("stop");
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public synchronized long getApproximateStreamPosition() {
        return playing ? position + (System.currentTimeMillis() - positionTime) : position;
    }

    /**
     * The stand-in device does not open the media, so it never learns a duration: 0.
     */
    public long getStreamDuration() {
        return 0;
    }

    /**
     * Stand-in only: every request this device received, oldest first.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void record(String request) {
        requests.add(request);
        System.out.println("[cast device " + deviceName + "] " + request);
    }
}
