package au.com.prinovan.smoothfm;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;
import au.com.prinovan.smoothfm.service.LocationService;
import au.com.prinovan.smoothfm.service.SROnDemandService;
import au.com.prinovan.smoothfm.service.SRStreamingService;
import server.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric, against the station's stand-in server on this
 * machine: the application from the manifest, the launcher activity, the services it binds (which
 * Robolectric does not bind by itself) and a device location, with the main looper run in step with
 * real time while the app's threads load.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {
    public static final int PORT = 8765;
    protected static StationServer server;

    protected SRMainApplication app;
    protected SRStreamingService streamingService;
    protected SROnDemandService onDemandService;

    static {
        System.setProperty("config.base", "http://127.0.0.1:" + PORT);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StationServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    @Before
    public void setUpDevice() {
        app = (SRMainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(-33.87, 151.21);
        streamingService = bind(SRStreamingService.class);
        onDemandService = bind(SROnDemandService.class);
        bind(LocationService.class);
    }

    /**
     * Stops the players, then runs what is left on the main looper, such as what the last tap
     * posted (ButterKnife turns its clicks back on so), before the test ends.
     */
    @After
    public void tearDownApp() {
        if (app.streamingServiceBinder != null) app.streamingServiceBinder.stopStreaming();
        if (app.onDemandServiceBinder != null) app.onDemandServiceBinder.stopStreaming();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the service and hands its binder to whoever binds it, as Android would. */
    protected <T extends Service> T bind(Class<T> serviceClass) {
        T service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    /** The device's position, as its GPS reports it. */
    protected void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /**
     * Launches the app from its launcher activity and follows each activity it starts, until one of
     * the given class is on top or the time runs out. Returns the activity on top.
     */
    protected Activity launch(Intent launchIntent, Class<? extends Activity> until, long timeoutMs) {
        if (launchIntent == null) launchIntent = new Intent(app, SRIntroActivity.class);
        final Activity[] top = { Robolectric.buildActivity(SRIntroActivity.class, launchIntent).setup().get() };
        runUntil(() -> {
            Intent next = shadowOf(top[0]).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top[0] = startActivity(next);
            }
            return until.isInstance(top[0]);
        }, timeoutMs);
        return top[0];
    }

    @SuppressWarnings("unchecked")
    protected Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
