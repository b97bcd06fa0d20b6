// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

/**
 * The player: prepared with one audio renderer, it reads that renderer's sample source on its own
 * thread and reports its states to its listeners on the main looper. It decodes no audio.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * Something that takes messages sent through the player, e.g. a renderer's volume.
     */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(MediaCodecAudioTrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    void stop();

    void release();

    long getCurrentPosition();

    long getBufferedPosition();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);
}
