/*
 * Plays a selected audio stream through an ExoPlayer with a single audio renderer, taking either
 * an HLS path or a plain progressive path for AAC or MP3. startStreaming resolves the high- or
 * low-quality address on a background thread. An HLS mime type starts a one-shot playlist load
 * whose result arrives in onSingleManifest; any other type builds an extractor source on that
 * thread. Both paths may start the pre-roll, then prepare the player and set play-when-ready.
 * State callbacks then drive listener state, audio events, remote controls, the buffering timer
 * and metadata timing, while load and playback failures go to retryOnError.
 */
package com.renvolia.framework.player;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.renvolia.framework.R;
import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("deprecation" )
public class StreamingServiceBinderExo extends StreamingServiceBinder implements ExoPlayer.Listener, ManifestFetcher.ManifestCallback<HlsPlaylist>, IcyMetadataCallback
{
	private static final String TAG = "StreamingServiceBdrExo";
	
	/**
	 * Read by the streaming thread each time it builds a non-HLS source, so a change takes effect
	 * at the next start; true selects IcyOkHttpDataSource, false selects IcyDataSource or
	 * DefaultUriDataSource.
	 */
	public static boolean useOkHttpIcyDataSource = true;
	
	/**
	 * Created in the constructor and nulled only by clean; afterwards startStreaming returns at
	 * its guard and mute, unMute and getBufferTime do nothing or return 0.
	 */
	private ExoPlayer exoPlayer = null;
	/**
	 * Set by stopStreaming and cleared by the next state callback or a failed load; while set,
	 * isPlaying reports false even if the player state has not yet caught up.
	 */
	private boolean stopping = false;
	
	/**
	 * Written by both the streaming thread and the manifest callback, and released in clean.
	 */
	private SampleSource sampleSource;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private ManifestFetcher<HlsPlaylist> playlistFetcher;
    /**
     * Replaced on every start; startStreaming closes the previous one first and clean closes the
     * last.
     */
    private DataSource dataSource;
    
    /**
     * Passed to the player factory as the minimum buffer and rebuffer durations in milliseconds.
     */
    private static final int MIN_BUFFER_MS = 5000;
    private static final int MIN_REBUFFER_MS = 5000;
    private static final int BUFFER_SEGMENT_COUNT = 256;
    /**
     * 64 KiB allocation segment, so 64 * 1024 = 65536 bytes per segment on both paths.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int RENDERER_COUNT = 1;
    
	public StreamingServiceBinderExo()
	{
		super();
		Log.d(TAG, "StreamingServiceBinderExo ()");

        // Registering this as listener is what routes state changes and errors to
        // onPlayerStateChanged and onPlayerError.
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
        exoPlayer.addListener(this);
	}
	
    @Override
    public void onSingleManifest(HlsPlaylist manifest)
    {
        Log.d(TAG, "EXO onSingleManifest()");
        // A stop while the playlist was loading cleared streamer.
        if (streamer == null) return;
        // Build the audio renderer.
        
        String mediaUrl;
        
        // The low-quality address is chosen only when one exists and high quality was not
        // requested.
        if (mediaUrlLowQuality != null && !highQuality)
        {
        	Log.d(TAG, "EXO mediaUrlLowQuality ("+mediaUrlLowQuality+")");
        	mediaUrl = mediaUrlLowQuality;
        }
        else 
        {
        	Log.d(TAG, "EXO mediaUrlHighQuality ("+mediaUrlHighQuality+")");
        	mediaUrl = mediaUrlHighQuality;
        }

        LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

        // The HLS path uses OkHttpDataSource whatever useOkHttpIcyDataSource says, and stores it
        // in dataSource so the next start or clean can close it.
        dataSource = new OkHttpDataSource(getUserAgent(), null);
        // Treats the playlist as a master playlist, picks variants with the default track selector
        // and switches variants in splice mode using the shared bandwidth meter.
        HlsChunkSource chunkSource = new HlsChunkSource(true /* isMaster */, dataSource, manifest.baseUri,
                manifest, DefaultHlsTrackSelector.newDefaultInstance(appContext), bandwidthMeter, timestampAdjusterProvider,
                HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        
        // Headers are set on the same object the chunk source already holds, so they apply to its
        // later requests.
        setHeadersForDataSource(dataSource, headers);

        // 1024 * 1024 * 16 = 16777216 bytes is the buffer size handed to the sample source.
        sampleSource = new HlsSampleSource(chunkSource, loadControl, 1024 * 1024 * 16);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        
        // With a pre-roll address the pre-roll starts first; if stopStreamDuringPreRoll is set the
        // method returns with the renderer built but the player not prepared.
        if (preRollUrl != null)
		{
			startPreRoll();
			if (stopStreamDuringPreRoll) return;
		}
        
        // Playback starts only once the player reports STATE_READY through onPlayerStateChanged.
        exoPlayer.prepare(audioRenderer);
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onSingleManifestError(IOException e)
    {
        Log.d(TAG, "EXO onSingleManifestError ()");
        Log.d(TAG, "EXO IOException: " + e.getMessage());
        // A failed playlist load is retried, and stopping is cleared so isPlaying is not held
        // false.
        retryOnError();
        stopping = false;
    }
    
    @Override
    public void setSelectedStream(String highQualityStream, String lowQualityStream, String stationName, String stationDesc, boolean hq) 
    {
    	Log.d(TAG, "EXO setSelectedStream ("+highQualityStream+", "+lowQualityStream+")");
		super.setSelectedStream(highQualityStream, lowQualityStream, stationName, stationDesc, hq);
	}
    
	@Override
	public void startStreaming() 
	{
		// Uses the inherited parseShoutcastMetaData field as the default.
		startStreaming(parseShoutcastMetaData);
	}
	
	/**
	 * Set when a start begins and cleared by any state callback, so isPlaying is true while
	 * connecting, before the player leaves idle.
	 */
	private boolean starting = false;

	/**
	 * Start streaming with optional shoutcast metadata parsing
	 * @param parseShoutcastMetaData <li>True = If the stream contains shoutcast data it can be parsed for stream metadata.<li>False otherwise
	 */
	@Override
	public void startStreaming(final boolean parseShoutcastMetaData) 
	{
		// The base class runs before the guard below, so its work happens even when this method
		// returns early.
		super.startStreaming(parseShoutcastMetaData);
		
		Log.d(TAG, "EXO startStreaming ("+parseShoutcastMetaData+")");
		
		// A live streamer thread, a released player or a missing notifier all end the call here.
		if (streamer != null || exoPlayer == null || notify == null) return; // already streaming
		
		starting = true;
		// Stops any earlier playback so the new renderer is prepared on an idle player.
		if (exoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE) exoPlayer.stop();
		
		if (dataSource != null)
		{
			// Close errors are ignored; the old source is about to be replaced anyway.
			try { dataSource.close(); } catch (Exception e) {/**/}
		}
	
		Runnable r = new Runnable()
		{
			public void run()
			{	
				try 
				{
					String mediaUrl;
					
					if (mediaUrlLowQuality != null && !highQuality) 
					{
						Log.d(TAG, "EXO mediaUrlLowQuality: " + mediaUrlLowQuality);
						mediaUrl = getStreamingUrl(mediaUrlLowQuality, playlistIdx, true);
						mimeType = mimeTypeLowQuality;
					}
					else 
					{
						Log.d(TAG, "EXO mediaUrlHighQuality: " + mediaUrlHighQuality);
						mediaUrl = getStreamingUrl(mediaUrlHighQuality, playlistIdx, true);
						mimeType = mimeTypeHighQuality;
					}
					
					Log.d(TAG, "EXO mimeType: " + mimeType);
					
					// A stop while the address was being resolved interrupted this thread.
					if (Thread.currentThread().isInterrupted()) return;
					
					Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
					// Case-insensitive match; a null or any other mime type goes to the extractor
					// path.
					if (mimeType != null && mimeType.equalsIgnoreCase("application/x-mpegURL"))
					{
						Log.d(TAG, "EXO HLS");
						HlsPlaylistParser parser = new HlsPlaylistParser();
						playlistFetcher = new ManifestFetcher<>(mediaUrl, 
								new DefaultUriDataSource(appContext, getUserAgent()), parser);
						// The callback is delivered on the handler's looper, so onSingleManifest
						// runs there rather than on this thread.
						playlistFetcher.singleLoad(handler.getLooper(), StreamingServiceBinderExo.this);						
					}
					else
					{ 	
						// AAC or MP3
						Log.d(TAG, "EXO Other (AAC+, MP3)");
	
						// Only with parsing enabled is this object registered as the Icy callback,
						// which makes playerMetadata receive titles.
						if (parseShoutcastMetaData)
						{
							// attempt to parse shoutcast metadata
							if (useOkHttpIcyDataSource)
							{
								dataSource = new IcyOkHttpDataSource(getUserAgent(), null);
								((IcyOkHttpDataSource) dataSource).setIcyMetadataCallback(StreamingServiceBinderExo.this);
							}
							else
							{
								dataSource = new IcyDataSource(getUserAgent(), null);
								((IcyDataSource) dataSource).setIcyMetadataCallback(StreamingServiceBinderExo.this);
							}
						}
						else
						{
							if (useOkHttpIcyDataSource) dataSource = new IcyOkHttpDataSource(getUserAgent(), null);
							else dataSource = new DefaultUriDataSource(appContext, null, getUserAgent());
						}
	
						// Headers are applied only to HTTP data sources, as
						// setHeadersForDataSource checks the type.
						setHeadersForDataSource(dataSource, headers);
						
						sampleSource = new ExtractorSampleSource(Uri.parse(mediaUrl), dataSource, allocator, 
								1024 * 1024 * 16);
						audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
						
						// Same pre-roll rule as the HLS path: with stopStreamDuringPreRoll set,
						// the player is left unprepared.
						if (preRollUrl != null) 
						{
							startPreRoll();
							if (stopStreamDuringPreRoll) return;
						}
	
						exoPlayer.prepare(audioRenderer);
						exoPlayer.setPlayWhenReady(true);
					}
				} 
				catch (Exception e) 
				{
					Log.e(TAG, "Exception: " + e.getMessage());
					e.printStackTrace();
					// Any failure while resolving or building the source is retried, and stopping
					// is cleared.
					retryOnError();
					stopping = false;
				} 
			}
		};
		
		// A non-null streamer blocks further starts until stopStreaming interrupts and clears it.
		streamer = new Thread(r);
		streamer.setPriority(Thread.MAX_PRIORITY);
		streamer.start();	
		
		// The connecting notification, BUFFERING state and lock(true) are set right away, before
		// the thread has resolved anything; lock(false) in stopStreaming undoes the lock.
		notify.createNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage, 
				appContext.getString(R.string.notification_connecting), notificationLine1, notificationLine2, 
				isPlaying(), false);

		if (streamingServiceListener != null) streamingServiceListener.setState(PlayerState.BUFFERING);
		fireAudioEvent(PlayerState.BUFFERING);
		lock(true);
	}
	
	/**
	 * Null source or headers are skipped, and only HttpDataSource instances receive the headers,
	 * one request property per map entry.
	 */
	private void setHeadersForDataSource(DataSource dataSource, Map<String, String> headers) 
	{
		if (dataSource == null || headers == null) return;
		
	    if (dataSource instanceof HttpDataSource) 
	    {
	    	for (Map.Entry<String, String> header : headers.entrySet()) 
	    	{
	    		((HttpDataSource) dataSource).setRequestProperty(header.getKey(), header.getValue());
	    	}
	    }

	}

	@Override
	public void stopStreaming() 
	{
		Log.d(TAG, "EXO stopStreaming ()");
		
		super.stopStreaming();
		
		if (exoPlayer == null) return;
		
        // Drops queued titles and any scheduled send, so metadata from the stopped stream is never
        // delivered.
        metaDataList.clear();
        handler.removeCallbacks(sendMetaDataTask);
		
		if (streamer != null)
		{
			// The interrupt lets the streaming thread return at its check before preparing, and
			// nulling the field lets the next start pass the guard.
			streamer.interrupt();
			streamer = null;
		}
		
		// Set before stop() so isPlaying turns false at once; the resulting state callback clears
		// it again.
		stopping = true;
		exoPlayer.stop();
		
		if (streamingServiceListener != null)
		{
			streamingServiceListener.setState(PlayerState.STOPPED);
			remoteControlUpdated = true;
			// With the new behaviour the remote controls are refreshed to the stopped state
			// instead of the notification being hidden.
			if (useNewNotificationBehaviour) refreshRemoteControls();
			else hideNotification();
		}
		fireAudioEvent(PlayerState.STOPPED);
		
		restartOnGainedAudioFocus = false;
		lock(false);
	}
	
	@Override
	public boolean isPlaying() 
	{
		// STATE_ENDED also counts as playing; for example, right after stopStreaming, stopping is
		// true and this returns false whatever the player state is.
		return (!stopping && exoPlayer != null && (exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY || exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING || exoPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED || starting));
	}
	
	@Override
	public boolean isPlayingOnly() 
	{
		return isPlaying(); 
	}
	
	@Override
	public long getBufferTime() 
	{
		// Milliseconds of audio buffered ahead of the play position; for example, buffered 12000
		// and current 4000 gives 8000, and a released player gives 0.
		return (exoPlayer != null) ? exoPlayer.getBufferedPosition() - exoPlayer.getCurrentPosition() : 0;
	}
	
	@Override
	public void clean() 
	{
		Log.d(TAG, "clean ()");
		
		if (exoPlayer != null)
		{
			// The listener is removed before stopping so teardown fires no state callbacks into
			// this object.
			exoPlayer.removeListener(this);
			exoPlayer.stop();
			exoPlayer.release();
		}

		exoPlayer = null;
		
		if (dataSource != null)
		{
			try 
			{ 
				// Icy callbacks are detached before closing so no metadata reaches this object
				// during or after teardown.
				if (dataSource instanceof IcyOkHttpDataSource) ((IcyOkHttpDataSource) dataSource).setIcyMetadataCallback(null);
				if (dataSource instanceof IcyDataSource) ((IcyDataSource) dataSource).setIcyMetadataCallback(null);
				dataSource.close();
			} 
			catch (Exception e) {/**/}
		}
		dataSource = null;
		
		if (sampleSource != null)
		{
			// The reader obtained through register() is released so the sample source frees its
			// resources.
			SampleSource.SampleSourceReader reader = sampleSource.register();
			if (reader != null) reader.release();
		}
		sampleSource = null;
		
		audioRenderer = null;
		
		 if (notify != null) notify.cancel(NOTIFICATION_ID);
		 notify = null;
		 
		 // After this the object is unusable: the player, context, audio manager and notifier are
		 // all null.
		 if (streamingService != null) streamingService.stopSelf();
		 notificationLargeImage = null;
		 
		 audioManager = null;
		 
		 appContext = null;
		 
		 cancelBufferingTimer();
	}

    @Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) 
	{
    	Log.d(TAG, "BUFFER onPlayerStateChanged (" + playWhenReady + ", " + playbackState + ")");
    	// Any state callback ends both the stopping and starting windows.
    	stopping = false;
    	starting = false;
    	
		switch (playbackState) 
		{
			case ExoPlayer.STATE_IDLE:
				Log.d(TAG, "EXO STATE_IDLE");
				break;
			case ExoPlayer.STATE_PREPARING:
				Log.d(TAG, "EXO STATE_PREPARING");
				break;
			case ExoPlayer.STATE_BUFFERING:
				Log.d(TAG, "EXO STATE_BUFFERING");
				// Recorded so the later STATE_READY can measure how long buffering took.
				bufferStartTime = System.currentTimeMillis();
				if (streamingServiceListener != null) streamingServiceListener.setState(PlayerState.BUFFERING);
				fireAudioEvent(PlayerState.BUFFERING);
				remoteControlUpdated = true;
				refreshRemoteControls();
				break;
			case ExoPlayer.STATE_READY:
				Log.d(TAG, "EXO STATE_READY");
				
				
				Log.d(TAG, "BUFFER buffering time: " + (System.currentTimeMillis() - bufferStartTime) + "ms");
				Log.d(TAG, "BUFFER bufferred position: " + exoPlayer.getBufferedPosition() + "ms");
				// Example: 1800 ms buffering with 6000 ms buffered gives bufferTime 7800; the
				// timeout is 3600, raised to the 5000 minimum, while 4000 ms of buffering would
				// give 8000.
				long timeToBufferMs = System.currentTimeMillis() - bufferStartTime;
				bufferTime = exoPlayer.getBufferedPosition() + timeToBufferMs;
				Log.d(TAG, "BUFFER bufferTime: " + bufferTime + "ms");
				bufferingTimeoutMs = ((int) timeToBufferMs) * 2;
				if (bufferingTimeoutMs < 5000) bufferingTimeoutMs = 5000;
				Log.d(TAG, "EXO bufferingTimeoutMs: " + bufferingTimeoutMs);
				
				// Success clears the error flag, sends queued metadata and resets retryCount for
				// the next failure.
				onError = false;
				sendAllMetaData();
				retryCount = 0;
				if (streamingServiceListener != null) streamingServiceListener.setState(PlayerState.PLAYING);
				fireAudioEvent(PlayerState.PLAYING);
				try
				{
					remoteControlUpdated = true;
					refreshRemoteControls();
				}
				catch (Exception e) {/**/}
				break;
			case ExoPlayer.STATE_ENDED:
				Log.d(TAG, "EXO STATE_ENDED");
				if (streamingServiceListener != null) streamingServiceListener.setState(PlayerState.STOPPED);
				fireAudioEvent(PlayerState.STOPPED);
				remoteControlUpdated = true;
				refreshRemoteControls();
				break;
		}
		
		// The buffering timer runs only while buffering; every other state cancels it.
		if (playbackState == ExoPlayer.STATE_BUFFERING) startBufferingTimer();
		else cancelBufferingTimer();
	}

	@Override
	public void onPlayWhenReadyCommitted() 
	{
		Log.d(TAG, "EXO onPlayWhenReadyCommitted ()");
	}	
	
	@Override
	public void onPlayerError(ExoPlaybackException error) 
	{
		Log.e(TAG, "EXO onPlayerError ()");
		Log.e(TAG, "EXO ExoPlaybackException: " + error.getMessage());
		error.printStackTrace();
		// Playback errors go to the same retry path as load failures.
		retryOnError();
	}
	
	@Override
	public void startPreRoll()
	{
		super.startPreRoll();
	}
	
	@Override
	public void stopPreRoll() 
	{
		super.stopPreRoll();
	}
	
	@Override
	public void playerMetadata(String metadata)
	{
		Log.d(TAG, "EXO playerMetadata ("+metadata+")");
        if (streamingServiceListener != null)
        {
            // Each title is queued with its arrival time, and only while a listener is attached.
            metaDataList.add(new MetaData(metadata, new Date().getTime()));
            // delay the metadata until the audio is actually broadcast
            if (isPlayingOnly())
            {
            	// The send is delayed by the buffer ahead so the title shows when its audio is
            	// heard; 8000 ms buffered posts it about 8 s later. When not playing, it stays
            	// queued until STATE_READY calls sendAllMetaData.
            	Log.d(TAG, "EXO metadataText: "+metadata+" (sending in " + (getBufferTime()/1000) + "secs)");
               	// set the listener to spot the full buffer
               	handler.postDelayed(sendMetaDataTask, getBufferTime());
            }
         }
	}
	
	@Override
	public void unMute()
	{
		if (exoPlayer != null) 
		{
			// The volume is sent as a message to the audio renderer: 1f is full volume and 0f in
			// mute is silence, while playback and buffering go on.
			exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1f);
		}
	}
	
	@Override
	public void mute() 
	{
		if (exoPlayer != null) 
		{
			exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0f);
		}
	}
}
