package com.evlerio.reader.common.webservices;

import com.evlerio.core.sys.MainHandler;
import com.evlerio.reader.common.webservices.evlerio.DkWebSessionConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One piece of web work: onSessionTry runs on a worker thread, then onSessionSucceeded, or
 * onSessionFailed when it threw, runs on the main thread, and onSessionClosed after either. A
 * session closed before then reports nothing.
 */
public abstract class WebSession {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final DkWebSessionConfig config;
    private volatile boolean closed;

    public WebSession() {
        this(DkWebSessionConfig.DEFAULT);
    }

    public WebSession(DkWebSessionConfig config) {
        this.config = config;
    }

    public void open() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeeded;
                try {
                    onSessionTry();
                    succeeded = true;
                } catch (Exception e) {
                    succeeded = false;
                }
                final boolean result = succeeded;
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            return;
                        }
                        closed = true;
                        if (result) {
                            onSessionSucceeded();
                        } else {
                            onSessionFailed();
                        }
                        onSessionClosed();
                    }
                });
            }
        });
    }

    public void close() {
        closed = true;
    }

    /**
     * True once the session has reported its result or was closed.
     */
    public boolean getIsClosed() {
        return closed;
    }

    protected abstract void onSessionTry() throws Exception;

    protected abstract void onSessionSucceeded();

    protected abstract void onSessionFailed();

    /**
     * Runs on the main thread after the session reported its result, whichever it was.
     */
    protected void onSessionClosed() {
    }
}
