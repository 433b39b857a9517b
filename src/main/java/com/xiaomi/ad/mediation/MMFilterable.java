package com.xiaomi.ad.mediation;

/**
 * An ad that the blacklist can remove: matched tells whether a blacklisted word hits it.
 */
public interface MMFilterable {
    boolean matched(String word);
}
