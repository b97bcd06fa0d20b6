// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

/**
 * The audio renderer: it names the sample source the player reads and takes the volume message.
 */
public class MediaCodecAudioTrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final int MSG_SET_VOLUME = 1;

    final SampleSource source;
    private volatile float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }
}
