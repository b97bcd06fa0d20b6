// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player behind ExoPlayer.Factory. Each prepare starts a session: a loader thread opens the
 * renderer's sample source (PREPARING until it is open, then BUFFERING), reads it (READY with the
 * first bytes) until its end (ENDED), a stop or a release. A read or open failure is reported as
 * onPlayerError and the player goes back to IDLE. Events of a session that has been stopped or
 * replaced are dropped.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final int READ_BUFFER_SIZE = 16 * 1024;

    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    /** The state last reported to the listeners. */
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady = false;
    private volatile long readyTimeMs = -1;

    // Guarded by this.
    private int session = 0;
    private int pendingState = STATE_IDLE;
    private SampleSource.SampleSourceReader reader;
    private boolean released = false;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaCodecAudioTrackRenderer... renderers) {
        final int current;
        synchronized (this) {
            if (released) return;
            closeReader();
            current = ++session;
            readyTimeMs = -1;
        }
        report(current, STATE_PREPARING);

        final SampleSource source = renderers[0].source;
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                load(current, source);
            }
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(int current, SampleSource source) {
        SampleSource.SampleSourceReader sourceReader = source.register();
        synchronized (this) {
            if (current != session) {
                sourceReader.release();
                return;
            }
            reader = sourceReader;
        }

        try {
            sourceReader.prepare(0);
            report(current, STATE_BUFFERING);

            byte[] buffer = new byte[READ_BUFFER_SIZE];
            boolean ready = false;
            while (isCurrent(current)) {
                int read = sourceReader.readData(buffer);
                if (read == -1) {
                    report(current, STATE_ENDED);
                    break;
                }
                if (!ready && read > 0) {
                    ready = true;
                    report(current, STATE_READY);
                }
            }
        } catch (Exception e) {
            // A reader closed by stop or release fails here too; only a live session reports it.
            if (isCurrent(current)) {
                reportError(current, new ExoPlaybackException(e));
            }
        } finally {
            sourceReader.release();
        }
    }

    private synchronized boolean isCurrent(int current) {
        return current == session && !released;
    }

    private void report(final int current, final int state) {
        synchronized (this) {
            if (current != session) return;
            pendingState = state;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(current)) deliverState(state);
            }
        });
    }

    private void reportError(final int current, final ExoPlaybackException error) {
        synchronized (this) {
            if (current != session) return;
            pendingState = STATE_IDLE;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(current)) return;
                deliverState(STATE_IDLE);
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private void deliverState(int state) {
        playbackState = state;
        if (state == STATE_READY && readyTimeMs < 0) {
            readyTimeMs = System.currentTimeMillis();
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        boolean changed;
        synchronized (this) {
            session++;
            closeReader();
            readyTimeMs = -1;
            changed = pendingState != STATE_IDLE;
            pendingState = STATE_IDLE;
        }
        if (changed) {
            // Always delivered: it ends the stopped session before any event of a later one.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverState(STATE_IDLE);
                }
            });
        }
    }

    @Override
    public void release() {
        stop();
        synchronized (this) {
            released = true;
        }
        listeners.clear();
    }

    private void closeReader() {
        if (reader != null) {
            reader.release();
            reader = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        long ready = readyTimeMs;
        return ready < 0 ? 0 : System.currentTimeMillis() - ready;
    }

    @Override
    public long getBufferedPosition() {
        // Bytes are consumed as they arrive: nothing is held ahead of the playback position.
        return getCurrentPosition();
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        if (target == null) return;
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            // Nothing a message can fail on here.
        }
    }
}
