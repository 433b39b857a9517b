/*
 * Runs two network checks in the session's try step and posts one readable line for each step. It
 * first reads the active network and reports none, Wi-Fi, mobile or the system's type name. It
 * then opens a plain HTTP connection to the web-service base URL and reports either the status
 * code and elapsed milliseconds, or the exception text. A failed request is rethrown after its
 * line is posted, so the session ends as failed rather than succeeded.
 */
package com.evlerio.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.R;
import com.evlerio.reader.common.webservices.WebSession;
import com.evlerio.reader.common.webservices.evlerio.WebServiceUrls;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's network checks: the network state, then a request to the web-service address and its
 * answer. Each step reports a line through onSessionProgressUpdate on the main thread;
 * onSessionSucceeded follows once the server answered, a last line when it could not be reached.
 */
public abstract class DiagnosticSession extends WebSession {
    /**
     * Applies separately to connecting and to reading, so one request can take up to about 30
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;
    private final Context context;

    public DiagnosticSession(Context context) {
        this.context = context;
    }

    @Override
    protected void onSessionTry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            report(context.getString(R.string.diagnostics__network_none));
        } else {
            report(context.getString(R.string.diagnostics__network_connected,
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "Wi-Fi"
                            : network.getType() == ConnectivityManager.TYPE_MOBILE
                            ? context.getString(R.string.diagnostics__network_mobile) : network.getTypeName()));
        }
        String url = WebServiceUrls.get().getBaseUrl();
        report(context.getString(R.string.diagnostics__request, url));
        // The clock starts before the connection is opened, so the reported time covers connecting
        // as well as the answer.
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Sends the request and waits for the status line; any HTTP status counts as an
            // answer, including error codes.
            int status = connection.getResponseCode();
            report(context.getString(R.string.diagnostics__answer, status, SystemClock.elapsedRealtime() - start));
        } catch (IOException e) {
            report(context.getString(R.string.diagnostics__no_answer, e.toString()));
            // Rethrown after the line is posted, so the session fails; onSessionFailed adds
            // nothing, since the reason has already been reported.
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    private void report(final String line) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Lines posted after the session was closed are dropped, so nothing is reported
                // after close.
                if (!getIsClosed()) {
                    onSessionProgressUpdate(line);
                }
            }
        });
    }

    @Override
    protected void onSessionFailed() {
    }

    protected <T> void onSessionProgressUpdate(T progress) {
    }
}
