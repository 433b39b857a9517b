package com.xiaomi.ad.mediation.internal.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote mediation config; the adapters read its blacklist of words.
 */
public class MediationConfig {
    public List<String> adBlackList = new ArrayList<>();
}
