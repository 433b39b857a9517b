/*
 * Singleton registry that maps a DSP name plus ad type to an adapter class, and a DSP name to its
 * app ID. The two create methods look up both maps and build the class through its (Context,
 * String) constructor by reflection. An adapter can only be created after registerAdapterClass for
 * that pair. Lookup or reflection failures give null. Both maps are plain HashMaps with no
 * locking.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.ad.sdk.common.util.MLog;
import com.xiaomi.ad.mediation.internal.BaseAd;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class MMAdAdapterFactory {
    private static final String TAG = "MMAdAdapterFactory";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MMAdAdapterFactory mInstance;

    /**
     * Keyed by getAdapterKey, for example "dspA|banner".
     */
    private Map<String, Class<? extends MMAdBaseAdapter>>
        mAdapterClassMap = new HashMap<>();

    /**
     * Keyed by DSP name alone, so the last registration for a DSP sets the app ID used for all its
     * ad types.
     */
    private Map<String, String> mAdapterAppIdMap = new HashMap<>();

    private MMAdAdapterFactory() {
    }

    @NonNull
    public static MMAdAdapterFactory getInstance() {
        if (mInstance == null) {
            synchronized (MMAdAdapterFactory.class) {
                if (mInstance == null) {
                    mInstance = new MMAdAdapterFactory();
                }
            }
        }
        return mInstance;
    }

    public void registerAdapterClass(@NonNull String dspName, @NonNull String adType,
                                     @NonNull String appId, @NonNull Class<? extends MMAdBaseAdapter> adapter) {
        // Registering the same DSP and ad type again replaces the earlier class.
        mAdapterClassMap.put(getAdapterKey(dspName, adType), adapter);
        mAdapterAppIdMap.put(dspName, appId);
    }


    @Nullable
    public <T extends BaseAd> MMAdAdapter<T> createLoadAdapter(Context context, String dspName, String adType) {
        Class<? extends MMAdBaseAdapter> clazz = mAdapterClassMap.get(getAdapterKey(dspName, adType));
        String appId = mAdapterAppIdMap.get(dspName);
        MMAdAdapter<T> adapter = null;
        if (clazz != null) {
            try {
                // This is logged before the constructor runs, so it also appears when
                // instantiation then fails.
                MLog.i(TAG, "create dsp " + dspName + " adType " + adType + " adapter success");
                // The cast to MMAdAdapter<T> is unchecked, so T is not verified here. Reflection
                // errors are logged and leave adapter null.
                adapter = (MMAdAdapter<T>) clazz.getDeclaredConstructor(Context.class, String.class).newInstance(context, appId);
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
                MLog.e(TAG, "Could not create adapter instance", e);
            }
        } else {
            MLog.i(TAG, "create dsp " + dspName + " adType " + adType + " adapter fail please register " + dspName + " adType " + adType + " adapter class");
        }
        return adapter;
    }

    @Nullable
    public MMAdLoadAndShowAdapter createLoadAndShowAdapter(Context context, String dspName,
                                                           String adType) {
        Class<? extends MMAdBaseAdapter> clazz = mAdapterClassMap.get(getAdapterKey(dspName, adType));
        String appId = mAdapterAppIdMap.get(dspName);
        MMAdLoadAndShowAdapter adapter = null;
        if (clazz != null) {
            try {
                // The cast is checked here. A registered class that is not an
                // MMAdLoadAndShowAdapter raises ClassCastException, which is not in the catch
                // list.
                adapter = (MMAdLoadAndShowAdapter)
                    clazz.getDeclaredConstructor(Context.class, String.class).newInstance(context, appId);
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
                MLog.e(TAG, "Could not create adapter instance", e);
            }
        }
        return adapter;
    }

    @NonNull
    private String getAdapterKey(String dspName, String adType) {
        // Joins the two parts with "|", e.g. "dspA" and "banner" give "dspA|banner".
        return String.format("%s|%s", dspName, adType);
    }

}
