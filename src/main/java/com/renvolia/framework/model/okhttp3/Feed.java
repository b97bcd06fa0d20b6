/*
 * Fetches a URL over HTTP with OkHttp, can keep a copy of the body in app storage, and passes the
 * bytes to an overridable parseData hook, whose subclasses report results to Observable observers.
 * load runs one synchronous fetch. It derives a client from the shared one, adds conditional and
 * user-agent headers, and runs the call under a cancel timer. It then parses either the fresh body
 * or, after a 304, a failure or an exception, the cached copy. startFeed repeats the same fetch on
 * a daemon FeedThread that calls run, sleeping updateInterval between passes and stopping after
 * repeated failures. One static Settings store of Last-Modified values, keyed by the hashed URL,
 * is shared by every feed.
 */
package com.renvolia.framework.model.okhttp3;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.renvolia.framework.model.DynamicHost;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okio.Buffer;

import org.xml.sax.InputSource;

/**
 * In this class notifyObservers is only ever called with an exception as its argument; successful
 * results are reported only by subclass parseData overrides.
 */
public class Feed extends Observable implements Runnable {
    private static final String TAG = "Feed";

    /**
     * Base for every feed's client: buildClient derives per-load clients from it with newBuilder,
     * so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient staticClient = new OkHttpClient();
    private static final int DEFAULT_CACHE_SIZE = 10 * 1024 * 1024; // 10Mb
    private static final int DEFAULT_CONNECT_TIMEOUT_SECS = 10;
    private static final int DEFAULT_WRITE_TIMEOUT_SECS = 10;
    private static final int DEFAULT_READ_TIMEOUT_SECS = 10;
    private static final int DEFAULT_LOAD_TIMEOUT_SECS = 10;
    /**
     * Default for maxLoadErrors; because incrementErrorCount returns the count before
     * incrementing, a value of 2 makes run give up on the third consecutive failure.
     */
    private static final int MAX_LOAD_ERRORS = 2;

    /**
     * Initial updateInterval; any interval of zero or below makes run perform a single pass and
     * stop.
     */
    public static final int FEED_NO_UPDATE = -1;

    /**
     * Applied as User-Agent in loadFeed only when the feed has not set that header itself.
     */
    private static String defaultUserAgent = null;


    public static SharedSettingsManager sharedSettingsManager = SharedSettingsManager.getInstance();
    /**
     * Last-Modified values keyed by Utils.Md5 of the URL, shared by all feeds and loaded once, by
     * the first setCache call on any feed.
     */
    private static Settings modifiedDates;

    /**
     * Global flag checked on every pass of every feed's run loop; while it is true, only feeds
     * with backgroundUpdate set keep loading.
     */
    public static boolean background = false;

    // constants
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Parses the server Date header for httpServerOffset; kept per instance because
     * SimpleDateFormat holds mutable state and must not be shared between threads.
     */
    private SimpleDateFormat sdf;

    // client
    private OkHttpClient client;

    // request properties
    private String url = null;
    /**
     * Basic credentials, used only when both are non-null, by the authenticator added in
     * buildClient.
     */
    private String basicAuthUsername = null;
    private String basicAuthPassword = null;
    /**
     * Accumulates request headers across loads; loadFeed snapshots it with build() for each
     * request.
     */
    private Headers.Builder headersBuilder;
    /**
     * When non-null the request is sent as POST, otherwise as GET.
     */
    private RequestBody postData = null;
    /**
     * Timeouts are held in milliseconds; each default comes to 10000 ms.
     */
    private int timeoutConnect = DEFAULT_CONNECT_TIMEOUT_SECS * 1000;
    private int timeoutWrite = DEFAULT_WRITE_TIMEOUT_SECS * 1000;
    private int timeoutRead = DEFAULT_READ_TIMEOUT_SECS * 1000;
    /**
     * Upper bound on a whole call: loadFeed schedules a cancel this many milliseconds after
     * creating it.
     */
    private int timeoutLoad = DEFAULT_LOAD_TIMEOUT_SECS * 1000;

    // variables
    private FeedThread updateThread;
    /**
     * Cleared by stopFeed, by setUrl, by reaching the error limit or by a non-positive interval,
     * each of which ends the run loop.
     */
    public boolean feedRunning = false;
    private boolean backgroundUpdate = false;
    private boolean paused = false;
    /**
     * Stored in milliseconds, although the public accessors take and return seconds.
     */
    private int updateInterval = FEED_NO_UPDATE;
    private int maxLoadErrors = MAX_LOAD_ERRORS;
    /**
     * Consecutive failures in run; reset only after a successful pass and changed only through the
     * synchronized helpers.
     */
    private int errorCount = 0;
    /**
     * Local clock minus the server Date header, in milliseconds; zero when the header cannot be
     * parsed.
     */
    private int httpServerOffset = 0;
    /**
     * Result of the most recent load, from either the network or the cache fallback.
     */
    private boolean loaded = false;
    private boolean cache = false;
    private String httpResponseDate;
    private int cacheSize = DEFAULT_CACHE_SIZE;
    private boolean useIfModifiedSinceHeader = true;
    private String hostType = null;

    protected DocumentBuilder builder = null;
    protected Context context = null;

    /**
     * Guards parse against re-entry while parseData is running.
     */
    boolean parsing;

    public Feed() {
        sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.UK);
        headersBuilder = new Headers.Builder();
        // XML parser
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware so the parser reports namespace URIs for prefixed XML elements.
        factory.setNamespaceAware(true);
        try {
            // builder stays null if the factory cannot create a parser, so subclasses that use it
            // must cope with null.
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
        }

        // This is a virtual call from the constructor, so a subclass override runs before the
        // subclass's own field initializers. Unless it calls super, the override alone decides the
        // initial headers.
        setContentType();
    }

    public static OkHttpClient getOkHttpClient() {
        return staticClient;
    }

    public static void setDefaultUserAgent(String newDefaultUserAgent) {
        defaultUserAgent = newDefaultUserAgent;
    }

    /**
     * Must be called before load for caching to work, because the context locates the cache files.
     * Only the first call across all feeds loads the shared modifiedDates store.
     */
    public void setCache(Context context, boolean enable) {
        this.context = context;
        this.cache = enable;
        if(modifiedDates == null) {
            modifiedDates = new Settings();
            modifiedDates.load(context, "ModifiedDates");
        }
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * When hostType is set, the host is swapped for the one DynamicHostManager returns, keeping
     * protocol, port and path. That host's timeout, in seconds, becomes the read and connect
     * timeout in milliseconds. If anything throws, the URL is kept as given. A running update
     * thread is stopped and not restarted, so startFeed must be called again.
     */
    public void setUrl(String newUrl) {
        if(hostType != null) {
            try {
                URL urlObject = new URL(newUrl);

                DynamicHostManager dynamicHostManager = DynamicHostManager.getInstance();
                DynamicHost dynamicHost = dynamicHostManager.getHost(hostType);
                if(dynamicHost != null) {
                    urlObject = new URL(urlObject.getProtocol(), dynamicHost.hostName, urlObject.getPort(), urlObject.getFile());
                    setReadTimeout(dynamicHost.timeout * 1000);
                    setConnectTimeout(dynamicHost.timeout * 1000);
                    newUrl = urlObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.url = newUrl;

        if(updateThread != null) {
            feedRunning = false;
            FeedThread old = updateThread;
            old.stopped = true;
            updateThread = null;
            old.interrupt();
        }
    }
    public String getUrl() {
        return this.url;
    }

    public int getConnectTimeout() {
        return timeoutConnect;
    }
    public void setConnectTimeout(int timeoutConnect) {
        this.timeoutConnect = timeoutConnect;
    }


    public int getWriteTimeout() {
        return timeoutWrite;
    }
    public void setWriteTimeout(int timeoutWrite) {
        this.timeoutWrite = timeoutWrite;
    }

    public int getReadTimeout() {
        return timeoutRead;
    }
    public void setReadTimeout(int timeoutRead) {
        this.timeoutRead = timeoutRead;
    }

    public int getLoadTimeout() {
        return timeoutLoad;
    }
    public void setLoadTimeout(int timeoutLoad) {
        this.timeoutLoad = timeoutLoad;
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8; if writeTo throws, whatever was
     * buffered so far is returned.
     */
    public String getPostData() {
        if(postData == null)
            return null;
        Buffer buffer = new Buffer();
        try {
            postData.writeTo(buffer);
        } catch (IOException e) {
        }
        return buffer.readUtf8();
    }
    /**
     * The media type comes from the current Content-Type header, which OkHttp matches
     * case-insensitively, so the Content-type added by setContentType is found; text/plain is used
     * only when no such header exists.
     */
    public void setPostData(String newPostData) {
        String contentType = headersBuilder.get("Content-Type");
        if(contentType != null)
            this.postData = RequestBody.create(MediaType.parse(contentType), newPostData);
        else
            this.postData = RequestBody.create(MediaType.parse("text/plain"), newPostData);
    }
    public void setPostData(RequestBody body) {
        this.postData = body;
    }

    public void clearPostData() {
        this.postData = null;
    }

    /**
     * The credentials are read when buildClient runs, so they take effect from the next load.
     */
    public void setHTTPAuthorization(String username, String password) {
        this.basicAuthUsername = username;
        this.basicAuthPassword = password;
    }

    public int getHttpServerOffset() {
        return httpServerOffset;
    }

    public boolean isUseIfModifiedSinceHeader() {
        return useIfModifiedSinceHeader;
    }

    public void setUseIfModifiedSinceHeader(boolean useIfModifiedSinceHeader) {
        this.useIfModifiedSinceHeader = useIfModifiedSinceHeader;
    }

    /**
     * Must be set before setUrl for host substitution to happen; it also turns on the
     * response-time and error reporting in loadFeed.
     */
    public void setHostType(String type) {
        this.hostType = type;
    }

    /**
     * Adds a header to the request this Feed will perform.
     *
     * @param name    the header title
     * @param value   the header value
     */
    protected void addHeader(String name, String value) {
        headersBuilder.add(name, value);
    }
    /**
     * Unlike addHeader, this drops every existing value first, so repeated loads don't pile up
     * duplicates, as with If-Modified-Since.
     */
    protected void replaceHeader(String name, String value) {
        headersBuilder.removeAll(name);
        addHeader(name, value);
    }
    protected void setHeader(String name, String value) {
        headersBuilder.set(name, value);
    }

    /**
     * Set the mime type for this request.
     * Is called in constructor, override for expected JSON and XML instances etc.
     */
    protected void setContentType() {
        addHeader("Accept", "*/*");
        addHeader("Content-type", "*/*");
    }


    /**
     * Get the update interval for this feed in seconds
     *
     * @return the update interval in seconds
     */
    public int getUpdateInterval() {
        // Integer division, so the initial FEED_NO_UPDATE value of -1 ms reads back as 0.
        return this.updateInterval / 1000;
    }

    /**
     * Set the update interval for this feed in seconds
     *
     * @param intervalSecs the new update interval in seconds
     */
    public void setUpdateInterval( int intervalSecs ) {
        // A value of 0 or less makes run stop after one pass.
        this.updateInterval = intervalSecs * 1000;
    }

    public void setMaxLoadErrors(int maxLoadErrors) {
        this.maxLoadErrors = maxLoadErrors;
    }

    public void setBackgroundUpdate(boolean backgroundUpdate) {
        this.backgroundUpdate = backgroundUpdate;
    }

    /**
     * Has no effect while backgroundUpdate is true; checked at the start of each run pass.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns true if data has been loaded in successfully
     */
    public boolean hasDataLoaded() {
        return loaded;
    }

    /**
     * Gets the server response date
     */
    public String getResponseDate() {
        return httpResponseDate;
    }

    /**
     * Construct our remote client.
     *
     * @return the new client instance
     */
    private OkHttpClient buildClient() {
        // Setup the client
        OkHttpClient.Builder builder = staticClient.newBuilder();

        // Applies this feed's current timeouts to a client derived from the shared one.
        builder.readTimeout(timeoutRead, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeoutWrite, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeoutConnect, TimeUnit.MILLISECONDS);

        if(basicAuthUsername != null && basicAuthPassword != null) {
            // OkHttp calls this after a 401 challenge; it retries the same request with a Basic
            // Authorization header.
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    String credential = Credentials.basic(basicAuthUsername, basicAuthPassword);
                    return response.request().newBuilder()
                            .header("Authorization", credential)
                            .build();
                }
            });
        }
        return builder.build();
    }

    /**
     * Load in data from the web
     * This is a synchronous call
     */
    public boolean load() {
        Log.d(TAG, "load(" + url + ")");
        try {
            loadFeed();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        // If loadFeed throws before assigning loaded, the value left by the previous load is
        // returned.
        return loaded;
    }

    // only call load()
    private void loadFeed() throws Exception {

        // A fresh client per load picks up any timeout or credential changes made since the last
        // load.
        client = buildClient();

        // The hashed URL keys both the modifiedDates entry and the cache filename.
        String md5Url = Utils.Md5(url);

        // A conditional request is sent only when a recorded Last-Modified date and the cached
        // file both exist, so a 304 has a cached copy to fall back on.
        if (useIfModifiedSinceHeader && modifiedDates != null && cache && modifiedDates.contains(md5Url)) {
            File file = new File(context.getFilesDir(), getFilenameFromUrl(md5Url));
            if (file.exists()) {
                replaceHeader("If-Modified-Since", modifiedDates.getString(md5Url));
            }
        }

        if (defaultUserAgent != null && headersBuilder.get("User-Agent") == null) {
            headersBuilder.set("User-Agent", defaultUserAgent);
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.url);
        // Headers are snapshotted here, so later changes to headersBuilder don't affect this
        // request.
        requestBuilder.headers(headersBuilder.build());

        if(postData != null) {
            requestBuilder.post(postData);
        }

        Request request = requestBuilder.build();

        long requestTime = new Date().getTime();

        Response response = null;

        ResponseBody responseBody = null;

        try {

            // The shared single-thread executor cancels the call timeoutLoad ms after scheduling.
            // If execute is still waiting, it throws and the cache fallback below runs.
            final Call call = client.newCall(request);

            // Cancel the call if it takes longer than the load timeout
            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    call.cancel();
                }
            }, timeoutLoad, TimeUnit.MILLISECONDS);

            response = call.execute();

            Log.d(TAG, "Loaded: " + url);

            responseBody = response.body();

            // Milliseconds from just before building the call to the response arriving, reported
            // per host.
            long responseTime = new Date().getTime() - requestTime;

            // Log the result of this request on this host
            if(hostType != null) {
                // A 304 counts as neither a success nor an error in the host statistics.
                if (response.isSuccessful()) {
                    DynamicHostManager.getInstance().setResponseTime(hostType, url, responseTime);
                }
                else if (response.code() != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    DynamicHostManager.getInstance().setError(hostType, url);
                }
            }


        } catch(VerifyError e) {
            // A VerifyError skips the cache fallback and returns with loaded false.
            e.printStackTrace();
            loaded = false;
            return;
        } catch(Exception e) {
            Log.e(TAG, "Failed to load: " + url);
            Log.e(TAG, "Exception: " + e.getMessage());
            // Other exceptions leave response null, which leads to the cache fallback below.
            if(hostType != null) {
                DynamicHostManager.getInstance().setError(hostType, url);
            }
        }

        // With no response, a 304 or a non-2xx code, the body is closed and loaded becomes
        // whatever loadFromCache returns.
        if (response == null || responseBody == null) {
            loaded = loadFromCache();
        } else {
            int responseCode = response.code();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                responseBody.close();
                loaded = loadFromCache();
            } else if (!response.isSuccessful()) {
                responseBody.close();
                loaded = loadFromCache();
            } else {
                // Set before parsing. parse reports its own exceptions to observers, so a parse
                // failure still counts as loaded.
                loaded = true;

                InputStream is = response.body().byteStream();
                try {
                    httpResponseDate = response.header("Date");
                    if(httpResponseDate != null) {
                        GregorianCalendar time = new GregorianCalendar();
                        time.setTime(sdf.parse(httpResponseDate));
                        // Example: a server Date of 12:00:00 and a local clock of 12:00:05 give an
                        // offset of 5000; the offset is negative when the local clock is behind.
                        // The header has one-second precision, so the value is accurate to about a
                        // second.
                        httpServerOffset = (int)(new Date().getTime() - time.getTimeInMillis());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "httpServerOffset: 0 (Unknown)");
                    httpServerOffset = 0;
                }


                // The whole body is written to the cache file first and the file is then parsed,
                // so the cached copy and the parsed data are the same bytes.
                if (cache && context != null) {
                    File file = new File(context.getFilesDir(), getFilenameFromUrl(md5Url));
                    try {
                        BufferedInputStream bis = new BufferedInputStream(is);
                        file.createNewFile();
                        OutputStream os = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(os);
                        byte[] buff = new byte[1024 * 32]; // read 32k at a time
                        int len;
                        while ((len = bis.read(buff)) > 0) {
                            bos.write(buff, 0, len);
                        }
                        bis.close();
                        bos.close();
                        FileInputStream fis = new FileInputStream(file);
                        parse(fis);
                        fis.close();

                        // The Last-Modified date is recorded only after the copy completes, so
                        // later If-Modified-Since requests refer to a fully written file.
                        String httpLastModified = response.header("Last-Modified");
                        if (modifiedDates != null && httpLastModified != null) {
                            modifiedDates.set(md5Url, httpLastModified);
                            modifiedDates.save();
                        }
                    } catch (IOException e) {
                        // Caching failed, parse the response stream directly
                        parse(is);
                    }
                } else {
                    parse(is);
                }
                // Closing the stream and body releases the connection back to OkHttp.
                is.close();
                responseBody.close();
            }
        }
    }

    /**
     * Load feed from resource (updates observers)
     *  - Spawns a new thread to load the resource
     */
    public void loadFromResource(final Context context, final int resourceId) {
        // The caller returns at once, and observers are notified from the new thread.
        new Thread(new Runnable() {
            public void run() {
                Feed.this.parse(context.getResources().openRawResource(resourceId));
            }
        }).start();
    }

    /**
     * Load feed from resource (updates observers)
     *  - Calls parse directly (resource loading will block the current thread)
     */
    public void loadFromResourceSingleThread(final Context context, final int resourceId) {
        InputStream stream = context.getResources().openRawResource(resourceId);
        if (stream != null) {
            parse(stream);
        } else {
            handleError(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    /**
     * Returns true when the cached file was opened and passed to parse. Because parse reports its
     * own errors to observers, true does not mean parsing succeeded. Every false path first calls
     * handleError with 404.
     */
    public boolean loadFromCache() {
        String md5Url = Utils.Md5(url);
        if (cache && context != null) {
            File file = new File(context.getFilesDir(), getFilenameFromUrl(md5Url));
            if (file.exists()) {
                try {
                    FileInputStream cacheInputStream = new FileInputStream(file);
                    parse(cacheInputStream);
                    cacheInputStream.close();
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                    handleError(HttpURLConnection.HTTP_NOT_FOUND);
                }
            } else {
                Log.e(TAG, "File not found in cache");
                handleError(HttpURLConnection.HTTP_NOT_FOUND);
            }
        } else {
            handleError(HttpURLConnection.HTTP_NOT_FOUND);
        }

        return false;
    }

    /**
     * Looks in context.getCacheDir() for a file named after the URL path with slashes turned into
     * underscores; for example, the path /img/a.png maps to _img_a.png. Returns null when caching
     * is off, the URL is malformed or the file is absent.
     */
    public String getUriFromCache() {
        String cacheUri = null;
        if (cache && context != null) {
            URI uri;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                return cacheUri;
            }
            String cacheFilename = uri.getPath().replace("/", "_");
            File file = new File(context.getCacheDir(), cacheFilename);
            if (file.exists()) {
                cacheUri = Uri.fromFile(file).toString();
            }
        }
        return cacheUri;
    }

    /**
     * Same lookup as getUriFromCache, but returns the absolute file path instead of a file URI.
     */
    public String getPathFromCache() {
        String cachePath = null;
        if (cache && context != null) {
            URI uri;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                return cachePath;
            }
            String cacheFilename = uri.getPath().replace("/", "_");
            File file = new File(context.getCacheDir(), cacheFilename);
            if (file.exists()) {
                cachePath = file.getAbsolutePath();
            }
        }
        return cachePath;
    }

    /**
     * Single entry point into parseData for every source; any exception from parsing is sent to
     * observers instead of propagating.
     */
    private void parse(final InputStream instream) {
        if (!parsing) {
            try {
                parsing = true;
                parseData(instream);
                parsing = false;
            } catch (Exception e) {
                parsing = false;
                setChanged();
                notifyObservers(e);
            }
        } else {
            Log.e(TAG, "Error: Can't parse same feed concurrently");
        }
    }

    /**
     * Parse the loaded stream - implementation specific in subclasses
     */
    public void parseData(InputStream instream) {
        // Default path for XML-style subclasses, which wraps the stream for
        // parseData(InputSource); JSONFeed overrides this method and never reaches it.
        InputSource is = new InputSource(instream);
        parseData(is);
    }

    /**
     * Parse the loaded data as an InputSource
     */
    public void parseData(InputSource is) {}

    /**
     * Handle a loading error (implementation specific in subclasses)
     */
    public void handleError(int errorCode) {}

    /**
     * Gets a string from an InputStream
     *
     * @return the string or "" if there was an error
     */
    protected String getTextFromStream(InputStream response) {
        // Convert our response from a stream into a string
        String text = new String("");
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            Scanner s = new Scanner(response, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) {
                text = s.next();
            } else {
                // Empty input, and any exception or OutOfMemoryError while reading, leave the
                // result as an empty string.
                text = "";
            }
        } catch(java.util.NoSuchElementException e) { }
        catch (OutOfMemoryError error) {
        }
        catch(Exception e) { }
        return text;
    }

    // feed update thread
    public void run() {
        // Runs on the FeedThread created by startFeed; the cast below throws ClassCastException if
        // run is invoked on any other thread.
        this.feedRunning = true;
        Thread current = Thread.currentThread();
        // Exits when the thread is marked stopped, is interrupted, or feedRunning is cleared.
        while (feedRunning && !Thread.interrupted() && !((FeedThread) current).stopped) {
            // Loads when backgroundUpdate is set, or when the feed is unpaused, not globally
            // backgrounded and has at least one observer; otherwise it checks again every 2.5 s.
            if (backgroundUpdate || (!paused && !background && countObservers() != 0)) {
                boolean loaded = false;
                if (url != null) {
                    try {
                        loaded = load();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception [" + e.getMessage() + "]");
                        Log.e(TAG, "Class: " + this.getClass().getSimpleName());
                    }
                    if (!loaded) {

                        Log.e(TAG, "URL: " + this.url);
                        Log.e(TAG, "maxLoadErrors: " + this.maxLoadErrors);

                        // incrementErrorCount returns the count before incrementing. With
                        // maxLoadErrors 2, the first two failures return 0 and 1 and are retried
                        // after 5 s. The third returns 2, ends the feed and notifies observers.
                        if (incrementErrorCount() >= maxLoadErrors) {
                            Log.e(TAG, "Failed to open feed...");
                            this.feedRunning = false;
                            setChanged();
                            notifyObservers(new Exception("Failed to open feed"));
                            break;
                        } else {
                            Log.d(TAG, "Trying again...");
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                // An interrupt from stopFeed or setUrl ends the loop; any other
                                // interrupt is absorbed and the loop continues.
                                if (!feedRunning) {
                                    break;
                                } else {
                                    Thread.interrupted();
                                }
                            }
                        }
                    }
                } else {
                    // A null URL notifies observers but does not count toward maxLoadErrors.
                    Log.e(this.getClass().getSimpleName(), "URL == null");
                    setChanged();
                    notifyObservers(new Exception("URL cannot be null"));
                }
                // A positive interval waits between passes; otherwise the feed runs once and
                // stops.
                if (updateInterval > 0) {
                    try {
                        Thread.sleep(updateInterval);
                    } catch (InterruptedException e) {
                        if (!feedRunning) {
                            break;
                        } else {
                            Thread.interrupted();
                        }
                    }
                } else {
                    feedRunning = false;
                }
                // Errors reset only after a successful load, so maxLoadErrors counts consecutive
                // failures.
                if (loaded) {
                    clearErrorCount();
                }
            } else {
                // Not updating right now, check again later
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    if (!feedRunning) {
                        break;
                    } else {
                        Thread.interrupted();
                    }
                }
            }
        }
    }

    private synchronized int incrementErrorCount() {
        return errorCount++;
    }

    private synchronized void clearErrorCount() {
        errorCount = 0;
    }

    // feed updating

    /**
     *  Update the feed
     */
    public synchronized void startFeed() {
        // Does nothing while a thread exists; after stopFeed or setUrl clears updateThread, a
        // fresh thread is started.
        if (updateThread == null) {
            updateThread = new FeedThread(this);
            // Daemon, so a running feed does not keep the JVM alive.
            updateThread.setDaemon(true);
            updateThread.start();
        }
    }
    /**
     * Stops updating the feed
     */
    public synchronized void stopFeed() {
        // Marks the thread stopped and interrupts it so that a sleeping loop wakes; a load in
        // progress is not cancelled here.
        if (updateThread != null) {
            this.feedRunning = false;
            FeedThread old = updateThread;
            old.stopped = true;
            updateThread = null;
            old.interrupt();
        }
    }

    private class FeedThread extends Thread {
        /**
         * Per-thread stop flag checked by run, so a replaced thread exits even after its successor
         * sets feedRunning back to true.
         */
        boolean stopped = false;

        public FeedThread(Runnable runnable) {
            super(runnable);
        }
    }

    /**
     * Returns the URL-encoded form of the given key, or temp.cache if encoding throws.
     */
    private String getFilenameFromUrl(String url) {
        String filename = "temp.cache";
        try {
            filename = URLEncoder.encode(url, "UTF-8");
        } catch(Exception e) {
            // ignore
        }
        return filename;
    }

}
