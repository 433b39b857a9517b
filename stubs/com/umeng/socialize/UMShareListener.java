/*
 * Part of the stand-in for the Umeng share SDK: the listener that a share may be given. Nothing
 * in the app listens to share results, so it has no callbacks here.
 */
package com.umeng.socialize;

public interface UMShareListener {
}
