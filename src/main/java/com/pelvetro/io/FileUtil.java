package com.pelvetro.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * File helpers used by Boot; a facade over FileStore.
 */
public class FileUtil {
    public static final String SEPARATOR = FileStore.fileSeparator;

    private FileUtil() {
    }

    public static BufferedInputStream buffered(InputStream delegate) {
        return FileStore.bufferedInput(delegate);
    }

    public static boolean writeString(String file, String text) {
        return FileStore.writeText(file, text);
    }

    public static boolean writeBytes(String file, byte[] bytes) {
        return FileStore.writeBytes(file, bytes);
    }

    public static byte[] readBytes(String file) {
        return FileStore.readBytes(file);
    }

    /**
     * The file as text, or null if it cannot be read.
     */
    public static String readString(String file) {
        return FileStore.readText(file);
    }

    public static boolean makeDirs(String dir) {
        return new File(dir).mkdirs();
    }

    /**
     * Writes files into dir; files holds name, content, name, content...
     * @return true if every file was written
     */
    public static boolean writeFiles(String dir, String[] files) {
        boolean retval = true;
        for (int i = 0; i + 1 < files.length; i += 2)
            retval &= writeString(new File(dir, files[i]).toString(), files[i + 1]);
        return retval;
    }
}
