package au.com.prinovan.smoothfm.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renvolia.framework.controller.MainApplication;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private static final String TAG = LocationService.class.getSimpleName();
	public static final String ACTION_LOCATION_UPDATED = LocationService.class.getPackage() + ".UPDATE_LOCATION";
	public static final String EXTRA_LOCATION = "location";

	/**
	 * The desired interval for location updates. Inexact. Updates may be more or less frequent.
	 */
	private static final long LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS = 1800000;

	/**
	 * The desired interval for location updates. Inexact. Updates may be more or less frequent.
	 */
	private static final long MANUAL_LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

	/**
	 * How long a manual location request stays active.
	 */
	private static final long MANUAL_LOCATION_UPDATE_DURATION = 6000;

	private final IBinder myBinder = new SMLocationServiceBinder();

	/**
	 * Provides the entry point to Google Play services.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	private LocationRequest backgroundLocationRequest;

	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	private LocationRequest manualLocationRequest;

	/**
	 * Time when the location was updated represented as a String.
	 */
	private String mLastUpdateTime;

	private MainApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = MainApplication.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Every start command comes here, but a client is built only once, so repeated starts do
		// not reconnect.
		startTracking();

		return START_NOT_STICKY;
	}

	/**
	 * Builds the Google API client if Google Play services are available and no client exists yet.
	 */
	public void startTracking() {
		// Without Play services nothing is built, no location is ever broadcast, and the other
		// methods become no-ops.
		if ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(app) == ConnectionResult.SUCCESS) && (mGoogleApiClient == null)) {
			buildGoogleApiClient();
		}
	}

	/**
	 * Removes location updates from the FusedLocationApi.
	 */
	public void stopLocationUpdates() {
		// Does nothing while the client is absent or disconnected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	/**
	 * Requests location updates from the FusedLocationApi.
	 */
	public void startLocationUpdates() {
		// Request location updates via the Fused Location Provider
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, backgroundLocationRequest, this);
		}
	}

	/**
	 * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {
		// The background request must exist before connect, because onConnected uses it to start
		// updates.
		Log.i(LocationService.class.toString(), "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(this)
								.addConnectionCallbacks(this)
								.addOnConnectionFailedListener(this)
								.addApi(LocationServices.API)
								.build();

		createBackgroundLocationRequest();

		mGoogleApiClient.connect();
	}

	/**
	 * Creates LocationRequest for background request
	 */
	private void createBackgroundLocationRequest() {
		backgroundLocationRequest = new LocationRequest();
		backgroundLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS);
		backgroundLocationRequest.setFastestInterval(LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS);
		// Low-power priority at a fixed 30-minute rate, for the long-running updates.
		backgroundLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
	}

	/**
	 * Creates LocationRequest for manual location request
	 */
	public void createManualLocationRequest() {
		// A no-op unless Play services are available and the client is connected. It is safe to
		// call early, but nothing is queued.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			manualLocationRequest = new LocationRequest();
			manualLocationRequest.setInterval(MANUAL_LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS);
			manualLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			// One update only, so the request ends after the first fix or after the expiry,
			// whichever comes first.
			manualLocationRequest.setNumUpdates(1);
			manualLocationRequest.setFastestInterval(MANUAL_LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS);
			manualLocationRequest.setExpirationDuration(MANUAL_LOCATION_UPDATE_DURATION);

			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, manualLocationRequest, this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocationUpdates();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/** {@inheritDoc} */
	@Override
	public IBinder onBind(final Intent intent) {
		// A local binder: callers in the same process get the service object directly.
		return myBinder;
	}

	public class SMLocationServiceBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public void onConnected(final Bundle bundle) {
		// The initial fix is sent only when the app has no location yet. The cached last location
		// is preferred, with a one-shot request as the fallback.
		if (app.currentLocation == null) {
			Location loc = getLastKnownLocation();
			if (loc != null) {
				sendLocationBroadcast(loc);
			} else {
				createManualLocationRequest();
			}
		}

		// Background updates start on every connect, including reconnects after a suspension.
		startLocationUpdates();
	}

	/**
	 * Fetches the last known location.
	 */
	public Location getLastKnownLocation() {
		// This can return null when no location is cached, and it needs a connected client.
		return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(LocationService.class.toString(), "Connection suspended");
		// Reconnects at once. The next onConnected restarts the updates.
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {
		sendLocationBroadcast(location);
	}

	/**
	 * Send location update
	 */
	private void sendLocationBroadcast(final Location location) {
		Intent intent = new Intent();
		intent.setAction(ACTION_LOCATION_UPDATED);
		intent.putExtra(EXTRA_LOCATION, location);
		// Sent through LocalBroadcastManager, so only receivers registered with it in this process
		// get the location.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i(LocationService.class.toString(), "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
	}
}
