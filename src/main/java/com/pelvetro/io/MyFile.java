package com.pelvetro.io;

import java.io.File;

/**
 * Extended file
 *
 */
public class MyFile extends File {
    
    public MyFile(File parent, String filename) {
        super(parent, filename);
    }
    
    public MyFile(String path) {
        super(path);
    }
    
    public MyFile(String parent, String child) {
        super(parent, child);
    }

    /**
     * Bumped for each candidate name. It is shared and unsynchronized.
     */
    public static int g_tempTry = 100;
    /**
     * Returns a temporary file reference (warning the file not exists, the caller must delete() it)
     */
    public static File getTempFile() {
        for (;;) {
            Object o = new Object();
            // Names are relative to the working directory. The counter keeps names apart when
            // calls fall in the same millisecond.
            File file = new File("temp-" + System.currentTimeMillis() + "-" + o.hashCode() + "-" + (++g_tempTry) + ".tmp");
            if (file.exists() == false) {
                return file;
            }
        }
    }
    
    /** 
     * Replace forward and backward slashes with the separator char
     */
    public static String mapSlashes(String path) {
        // Both slash kinds are mapped, so mixed separators normalise to the platform one.
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
