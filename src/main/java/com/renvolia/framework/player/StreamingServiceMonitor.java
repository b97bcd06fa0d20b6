package com.renvolia.framework.player;

import android.content.Context;

import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Utils;

import java.util.Observable;

/**
 * The StreamingServiceMonitor, monitors the player state, metadata and network state and notifies any observers of any changes.
 */
public class StreamingServiceMonitor extends Observable implements Runnable
{
	/**
	 * Polling interval in milliseconds.
	 */
	private static final int FEED_THREAD_UPDATE_TIME = 250;
	private volatile Thread updateThread;

	private Context context;
	private StreamingApplication app;
	private String currentMetadata = null;
	private PlayerState currentPlayerState = PlayerState.IDLE;
	private boolean currentNetworkWifi = true;
	
	/**
	 * Monitors the state of the player
	 * @param mainApp The application in use
	 */
	public StreamingServiceMonitor(StreamingApplication mainApp)
	{
		super();
		this.context = mainApp.getApplicationContext();
		this.app = mainApp;
	}
	
	/**
	 * Starts the monitoring
	 */
	public synchronized void startMonitor()
	{
		if (updateThread == null)
		{
			updateThread = new Thread(this);
			updateThread.setDaemon(true); // daemon thread so it does not keep the process alive
			updateThread.start();
		}
	}

	/**
	 * Stops the monitoring
	 */
	public synchronized void stopMonitor() 
	{
		if (updateThread != null)
		{
			Thread old = updateThread;
			updateThread = null;
			old.interrupt();  // tell the thread to leave the run method below
		}
	}

	/**
	 * Monitoring thread
	 */
	@Override
	public void run() 
	{
		currentNetworkWifi = Utils.isNetworkWiFi(context);
		
		// The loop runs only while this thread is the current updateThread. interrupt() merely
		// wakes the sleep early.
		while (Thread.currentThread() == updateThread)
		{	
			// Wi-Fi changes are checked only while connected, so a disconnect keeps the last known
			// value.
			if (Utils.isNetworkConnected(context))
			{
				boolean networkIsWifi = Utils.isNetworkWiFi(context);
				if (currentNetworkWifi != networkIsWifi)
				{
					setChanged();
					notifyObservers(networkIsWifi);
				}
				currentNetworkWifi = networkIsWifi;
			}

			String metadata = app.getMetadata();
			if (metadata != null)
			{
				// The comparison ignores case, so text that differs only in case is not reported
				// again.
				if (currentMetadata == null || !metadata.equalsIgnoreCase(currentMetadata))
				{
					currentMetadata = metadata;
					setChanged();
					notifyObservers(metadata);
				}
			}
			
			PlayerState playerState = app.getPlayerState();
			if (playerState != currentPlayerState)
			{
				currentPlayerState = playerState;
				setChanged();
				notifyObservers(playerState);
			}
			
			String error = app.getError();
			if (error != null)
			{
				// Clears updateThread, so the loop ends after this pass. Observers get the error
				// and then STOPPED.
				stopMonitor();
				setChanged();
				notifyObservers(new Exception(error)); // stop the monitoring and report the error
			}

			try 
			{
				Thread.sleep(FEED_THREAD_UPDATE_TIME);
			} 
			catch (InterruptedException e) {/*Not a proper error just a thread kill command*/}	
		}

		// Always sent on exit, even if STOPPED was already reported.
		setChanged();
		notifyObservers(PlayerState.STOPPED);
	}

	/**
	 * Clear the metadata cache
	 */
	public void clearMetadata() 
	{
		// After clearing, the next non-null metadata is reported even if it has not changed.
		currentMetadata = null;
	}
}
