package com.evlerio.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies src over dst through a temporary file beside dst, so a failed copy leaves dst as it
     * was; false on failure.
     */
    public static boolean copy(File src, File dst) {
        File temp = new File(dst.getPath() + ".tmp");
        File parent = dst.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(temp)) {
            StreamUtils.copy(in, out);
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        return temp.renameTo(dst);
    }

    /**
     * Null when the file can't be opened.
     */
    public static FileInputStream openInputStream(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
