/*
 * Callback interface that receives a MediationConfig whenever the configuration changes.
 */
package com.xiaomi.ad.mediation.internal.config;

public interface MediationConfigChangeListener {
    void mediationConfigChange(MediationConfig config);
}
