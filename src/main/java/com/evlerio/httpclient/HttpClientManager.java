/*
 * Builds the app's shared OkHttpClient with API monitoring, and relays monitor reports to
 * registered listeners. On SDK 21 and above, the constructor initialises the monitor so that each
 * success or failure report is passed to every RequestListener2. It also attaches an event
 * listener factory whose path adapter strips trailing ids from store paths, and then builds the
 * client. Any throwable during this setup leaves the client null. Only a non-null client is
 * installed as the process-wide URL stream handler factory, which Java permits to be set just
 * once. init, initWithBuilder or initClient must run before getInstance returns a manager.
 */
package com.evlerio.httpclient;

import android.os.Build;
import android.text.TextUtils;

import com.commoncomponent.apimonitor.ApiMonitorManager;
import com.commoncomponent.apimonitor.bean.ApiMonitorDataBean;
import com.commoncomponent.apimonitor.okhttp.ApiMonitorCallBack;
import com.commoncomponent.apimonitor.okhttp.ApiMonitorEventListenerFactory;
import com.commoncomponent.apimonitor.okhttp.UrlPathAdapter;
import com.evlerio.core.app.AppSingleton;
import com.evlerio.core.app.SingletonHolder;

import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class HttpClientManager implements AppSingleton {
    private static final SingletonHolder<HttpClientManager> instanceHolder = new SingletonHolder<>();
    /**
     * For example, "/store/v0/fiction/detail/12345" reduces to "/store/v0/fiction/detail". Only a
     * purely numeric last segment matches.
     */
    private static final Pattern FICTION_PATTERN = Pattern.compile("^(/store/v0/fiction/.+)/([0-9]+)$");
    /**
     * For example, "/store/v0/x/list/7" reduces to "/store/v0/x/list".
     */
    private static final Pattern LIST_PATTERN = Pattern.compile("^(/store/v0/.+/(list|nested_list|rights))/([0-9]+)$");
    /**
     * Unlike the other patterns, this one accepts hexadecimal ids in the last segment.
     */
    private static final Pattern AUTHOR_PATTERN = Pattern.compile("^(/store/v0/.+/(category|author|author_info|editor|translator))/([0-9a-fA-F]+)$");
    private static final Pattern LIBRARY_PATTERN = Pattern.compile("^(/store/v0/lib/(book|id))/([0-9]+)$");
    /**
     * Patterns are tried in the order they are added, and the first match wins.
     */
    private static final List<Pattern> URL_PATTERNS = new ArrayList<>();
    private final OkHttpClient client;
    /**
     * A concurrent queue lets listeners be added or removed while a report is iterating over it.
     */
    private final ConcurrentLinkedQueue<RequestListener2> listeners = new ConcurrentLinkedQueue<>();

    static {
        URL_PATTERNS.add(FICTION_PATTERN);
        URL_PATTERNS.add(LIST_PATTERN);
        URL_PATTERNS.add(AUTHOR_PATTERN);
        URL_PATTERNS.add(LIBRARY_PATTERN);
    }

    private HttpClientManager(OkHttpClient.Builder builder) {
        OkHttpClient client = null;
        // Below SDK 21, no monitoring is set up, the client stays null and no URL handler is
        // installed.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                ApiMonitorManager.getInstance().init("", "", 0, "", new ApiMonitorCallBack() {
                    @Override
                    public void onSuccessReport(ApiMonitorDataBean dataBean) {
                        Iterator<RequestListener2> it = HttpClientManager.this.listeners.iterator();
                        while (it.hasNext()) {
                            it.next().onHttpRequestDone(true, dataBean);
                        }
                    }

                    @Override
                    public void onFailReport(ApiMonitorDataBean dataBean) {
                        Iterator<RequestListener2> it = HttpClientManager.this.listeners.iterator();
                        while (it.hasNext()) {
                            it.next().onHttpRequestDone(false, dataBean);
                        }
                    }
                });
                // init passes a null builder, so a default one is created here.
                if (builder == null) {
                    builder = new OkHttpClient.Builder();
                }
                ApiMonitorEventListenerFactory factory = new ApiMonitorEventListenerFactory(null, null);
                // Collapses ids in store paths so that monitoring groups requests by endpoint
                factory.setUrlPathAdapter(new UrlPathAdapter() {
                    @Override
                    public String getUrlPath(HttpUrl url) {
                        String path = url.encodedPath();
                        try {
                            for (Pattern pattern : HttpClientManager.URL_PATTERNS) {
                                String matched = HttpClientManager.this.matchPath(path, pattern);
                                if (!TextUtils.isEmpty(matched)) {
                                    return matched;
                                }
                            }
                        } catch (Throwable th) {
                        }
                        return url.encodedPath();
                    }
                });
                builder.eventListenerFactory(factory);
                client = builder.build();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        this.client = client;
        if (this.client != null) {
            URL.setURLStreamHandlerFactory(new DkHttpURLFactory(this.client));
        }
    }

    private String matchPath(String path, Pattern pattern) {
        Matcher matcher = pattern.matcher(path);
        // Every pattern is anchored at both ends, so find succeeds only on a whole-path match.
        // Group 1 is the path without its id.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public void addListener(RequestListener2 listener) {
        this.listeners.add(listener);
    }

    public void removeListener(RequestListener2 listener) {
        this.listeners.remove(listener);
    }

    public static HttpClientManager getInstance() {
        return instanceHolder.get();
    }

    public static void init() {
        instanceHolder.set(new HttpClientManager(null));
    }

    public static void initWithBuilder(OkHttpClient.Builder builder) {
        instanceHolder.set(new HttpClientManager(builder));
    }

    /**
     * Replaces any existing singleton with a manager built from a fresh builder.
     */
    public static void initClient(boolean useDefaultTrust) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (useDefaultTrust) {
            // Without useDefaultTrust, the builder keeps OkHttp's default TLS settings.
            useDefaultTrustChecks(builder);
        }
        initWithBuilder(builder);
    }

    // Installs the platform's default host name and certificate checks on the given builder
    private static void useDefaultTrustChecks(OkHttpClient.Builder builder) {
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                return;
            }
            TrustManager[] trustManagers = new TrustManager[]{trustManager};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
