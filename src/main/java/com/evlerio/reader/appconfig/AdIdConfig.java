/*
 * Builds the Toutiao ad slot ids from a server JSON object. Each slot falls back to the id last
 * saved in ReaderEnv or, if none was saved, to a fixed literal. The static fields read those saved
 * ids once, when the class is initialised. The constructor runs each key through
 * AdIdMap.parseAdId, which writes any new non-empty server value back through saveAdId, so that
 * value becomes the saved id on a later class load.
 */
package com.evlerio.reader.appconfig;

import androidx.annotation.NonNull;

import com.evlerio.core.app.ManagedApp;
import com.evlerio.core.diagnostic.DiagnosticLogger;
import com.evlerio.core.diagnostic.LogLevel;
import com.evlerio.reader.ReaderEnv;

import org.json.JSONObject;

public class AdIdConfig extends AdIdMap {
    /**
     * Read once at class initialisation, so an id saved later in the same process does not change
     * these fallbacks until the class is loaded again.
     */
    private static final String readingInsertExpressId = ReaderEnv.get().getToutiaoId(readingInsertExpressKey, "YOUR_READING_INSERT_EXPRESS_AD_ID");
    private static final String readingInsertId = ReaderEnv.get().getToutiaoId(readingInsertKey, "YOUR_READING_INSERT_AD_ID");
    private static final String readingBottomExpressId = ReaderEnv.get().getToutiaoId(readingBottomExpressKey, "YOUR_READING_BOTTOM_EXPRESS_AD_ID");
    private static final String readingBottomId = ReaderEnv.get().getToutiaoId(readingBottomKey, "YOUR_READING_BOTTOM_AD_ID");
    private static final String splashExpressId = ReaderEnv.get().getToutiaoId(splashExpressKey, "YOUR_SPLASH_EXPRESS_AD_ID");
    private static final String splashId = ReaderEnv.get().getToutiaoId(splashKey, "YOUR_SPLASH_AD_ID");
    private static final String bookshelfId = ReaderEnv.get().getToutiaoId(bookshelfKey, "YOUR_BOOKSHELF_AD_ID");

    /**
     * Declared after the id fields so they are already set when this call reaches the constructor;
     * from an empty object every slot takes its fallback and nothing is saved.
     */
    public static final AdIdConfig EMPTY_CONFIG = AdIdConfig.create(new JSONObject());

    private AdIdConfig(@NonNull JSONObject adIdJson) {
        readingInsertExpress = parseAdId(adIdJson, readingInsertExpressKey, readingInsertExpressId);
        readingInsertNormal = parseAdId(adIdJson, readingInsertKey, readingInsertId);
        readingBottomExpress = parseAdId(adIdJson, readingBottomExpressKey, readingBottomExpressId);
        readingBottomNormal = parseAdId(adIdJson, readingBottomKey, readingBottomId);
        splashNormal = parseAdId(adIdJson, splashKey, splashId);
        splashExpress = parseAdId(adIdJson, splashExpressKey, splashExpressId);
        bookshelf = parseAdId(adIdJson, bookshelfKey, bookshelfId);
        // Debuggable builds only
        if (ManagedApp.get().isDebuggable()) {
            // Any object with at least one key counts as online_set, even if none of its keys are
            // ad slots.
            String status = adIdJson.length() == 0 ? "not_set" : "online_set";
            DiagnosticLogger.getInstance().log(LogLevel.INFO, "toutiao_ad_id_map", status + " | " + toString());
        }
    }

    @Override
    void saveAdId(String key, String value) {
        ReaderEnv.get().setToutiaoId(key, value);
    }

    public static AdIdConfig create(@NonNull JSONObject json) {
        return new AdIdConfig(json);
    }
}
