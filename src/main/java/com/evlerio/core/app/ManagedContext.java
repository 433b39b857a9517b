package com.evlerio.core.app;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A Context that also answers for the features of the AppContext it was made from, so views and
 * controllers reach the host's features from their own context.
 */
public class ManagedContext extends ContextWrapper implements AppContext {
    private final AppContext host;

    private ManagedContext(Context base, AppContext host) {
        super(base);
        this.host = host;
    }

    /**
     * Finds the AppContext behind the context; null when there is none.
     */
    public static ManagedContext from(Context context) {
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof ManagedContext) {
                return (ManagedContext) c;
            }
            if (c instanceof AppContext) {
                return new ManagedContext(context, (AppContext) c);
            }
        }
        return null;
    }

    @Override
    public <T> T queryFeature(Class<T> featureClass) {
        return host.queryFeature(featureClass);
    }
}
