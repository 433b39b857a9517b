package com.xiaomi.ad.sdk.common.cache;

import com.xiaomi.ad.sdk.common.util.HashUtils;

import java.io.File;

/**
 * Files of downloaded resources in one folder, named by the MD5 of their URL. A download is
 * written to an edit file, which becomes the readable file once it is complete.
 */
public class ResourceCache {
    private static final String EDIT_SUFFIX = ".tmp";
    private final File mDir;

    public ResourceCache(File dir) {
        mDir = dir;
    }

    public String getEditFileName(String url) {
        return mDir.mkdirs() || mDir.isDirectory() ? getFile(url).getPath() + EDIT_SUFFIX : null;
    }

    /**
     * The cached file of the URL, or null when there is none.
     */
    public String getReadFileName(String url) {
        File file = getFile(url);
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * Makes a successful edit readable, or drops a failed one; true when the file is readable.
     */
    public boolean completeEdit(String url, boolean success) {
        File edit = new File(getFile(url).getPath() + EDIT_SUFFIX);
        if (!success) {
            edit.delete();
            return false;
        }
        return edit.renameTo(getFile(url));
    }

    private File getFile(String url) {
        return new File(mDir, HashUtils.getMd5(url));
    }
}
