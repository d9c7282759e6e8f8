/*
 * Static helpers for reading, writing, appending, deleting and moving files and directories by
 * path string, with many alias methods that delegate to one implementation each. Most operations
 * report failure by returning false or null rather than throwing, because their exceptions are
 * caught and dropped. Text is handled as bytes: readLines builds each char from one byte, and
 * writeLines without an encoding keeps only the low byte of each char. writeLinesIfChanged reads
 * the file through readLines and compares it with arraysEqual, and calls writeLines only when the
 * content differs.
 */
package com.pelvetro.io;

import com.pelvetro.util.MiscUtil;
import com.pelvetro.util.MyVector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * File store
 *
 */
public class FileStore {
    /**
     * Read once at class load, so path strings built here use the separator of the running
     * platform.
     */
    public static final String fileSeparator = System.getProperty("file.separator");
    public static final String lineSeparator = System.getProperty("line.separator");
    public static final String SEPARATOR = fileSeparator;
    
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private FileStore() {
    }
        
    public static boolean appendLine(String file, String line) {
        // The platform line separator is added before conversion, so each call adds exactly one
        // terminated line at the end of the file.
        return appendBytes(file, MiscUtil.toByteArray(line + lineSeparator), true);
    }

    /**
     * Null for either side counts as unequal, so writeLinesIfChanged rewrites when the file could
     * not be read.
     */
    private static boolean arraysEqual(String[] x, String[] y) {
        if (x == null || y == null)
            return false;
        if (x.length != y.length)
            return false;
        for (int i = 0; i < x.length; ++i)
            if (! x[i].equals(y[i]))
                return false;
        return true;
    }

    public static BufferedInputStream bufferedInput(InputStream delegate) {
        // Every buffered wrapper in this class uses a fixed 4096-byte buffer; the methods below
        // are aliases of these two.
        return new BufferedInputStream(delegate, 4096);
    }
    
    public static BufferedOutputStream bufferedOutput(OutputStream delegate) {
        return new BufferedOutputStream(delegate, 4096);
    }

    public static BufferedInputStream buffered(InputStream delegate) {
        return bufferedInput(delegate);
    }

    public static BufferedOutputStream buffered(OutputStream delegate) {
        return bufferedOutput(delegate);
    }

    public static BufferedInputStream bufferedStream(InputStream delegate) {
        return bufferedInput(delegate);
    }

    public static BufferedInputStream wrapInputStream(InputStream delegate) {
        return bufferedInput(delegate);
    }

    public static BufferedOutputStream wrapStream(OutputStream delegate) {
        return bufferedOutput(delegate);
    }
    
    public static boolean deleteFile(String file) {
        return new File(file).delete();
    }

    public static boolean delete(String file) {
        return deleteFile(file);
    }

    /**
     * Deletes a directory with everything in it.
     */
    public static boolean deleteFolder(String path) {
        // Depth-first: files are deleted and subfolders emptied before the folder itself, because
        // File.delete fails on a directory that still has entries.
        File dir = new File(path);
        String names[] = dir.list();
        // list() returns null when the path is not a readable directory; the count becomes 0 and
        // the final delete then acts on the path alone.
        int count = (names != null) ? names.length : 0;
        for (int i = 0; i < count; ++i) {
            File f = new File(dir, names[i]);
            if (f.isDirectory())
                deleteFolder(f.toString());
            else
                f.delete();
        }
        // Only this last delete decides the result; failures on nested entries are not reported.
        return dir.delete();
    }
    
    public static void clearDirectory(String path) {
        // Not recursive: a subdirectory is removed only if it is already empty, since File.delete
        // fails on a non-empty directory.
        String names[] = new File(path).list();
        int count = (names != null) ? names.length : 0;
        for (int i = 0; i < count; ++i)
            new File(path, names[i]).delete();
    }

    public static void cleanDirectory(String path) {
        clearDirectory(path);
    }
    
    /**
     * The flag is the FileOutputStream append mode: true adds to the end of the file and false
     * truncates it first.
     */
    private static boolean appendBytes(String filePath, byte[] bytes, boolean b) {
        FileOutputStream os = null;
        boolean retval = false;
        try {
            os = new FileOutputStream(filePath, b);
            os.write(bytes);
            retval = true;
        } catch (Exception err) {
        } finally {
            // If the stream could not be opened, os is still null here, and the inner catch
            // absorbs the exception from close.
            try {
                os.close();
            } catch (Exception err) {
            }
        }
        return retval;
    }

    public static String userDscDir() {
        // Ends with a separator, so callers can append a file name directly.
        return System.getProperty("user.home") + fileSeparator + "dsc" + fileSeparator;
    }

    public static String getDirectory() {
        return userDscDir();
    }

    public static String resolvePath(String path) {
        return new File(path).getAbsolutePath();
    }
        
    public static boolean fileExists(String sourceFile) {
        return (new File(sourceFile)).exists();
    }

    /**
     * @param x - tested strings separated by '!'
     */
    public static int indexOfAny(String[] lines, int pos, String x) {
        if ((lines == null) || (x == null))
            return -1;
        // For example "foo!bar" gives ["foo","bar"]; StringTokenizer drops empty tokens, so "" or
        // "!!" yield no tokens and the method returns -1.
        String[] tested = splitTokens(x);
        for (int i = pos; i < lines.length; ++i){
            String line = lines[i];
            for (int j = 0; j < tested.length; ++j){
                // Plain substring test; the first line at or after pos that contains any token
                // wins.
                if (line.indexOf(tested[j]) >= 0)
                    return i;
            }
        }
        return -1;
    }
        
    public static int indexOfAny(String[] lines, String x) {
        return indexOfAny(lines, 0, x);
    }
    
    private static String[] splitTokens(String x) {
        StringTokenizer tok = new StringTokenizer(x, "!");
        String[] tokens = new String[tok.countTokens()];
        for (int i = 0; i < tokens.length; ++i)
            tokens[i] = tok.nextToken();
        return tokens;
    }
    
    /**
     * Create one or more directories so that the directory containing the
     * specified targetFile exists.
     * 
     * @param targetFile
     */
    public static void createParentDirs(File targetFile) {
        try {
            // A bare file name has no parent, and new File(null) throws; the catch turns that case
            // into a no-op.
            new File(targetFile.getParent()).mkdirs();
        }
        catch (Exception e) {
            // ignore
            ;
        }
    }
    
    public static void createParentDirs(String targetFileAsStr) {
        try {
            createParentDirs(new File(targetFileAsStr));
        }
        catch (Exception e) {
            // ignore
            ;
        }
    }

    public static void makeParentDirs(File targetFile) {
        createParentDirs(targetFile);
    }

    public static void prepareFile(File targetFile) {
        createParentDirs(targetFile);
    }

    public static void prepareFile(String targetFileAsStr) {
        createParentDirs(targetFileAsStr);
    }

    public static void moveDirectory(String src, String dst) {
        // A trailing separator is added so that src + name and dst + name below form valid child
        // paths.
        if (src.endsWith(File.separator) == false)
            src += File.separator;
        if (dst.endsWith(File.separator) == false)
            dst += File.separator;
    
        String[] files = (new File(src)).list();
        int count = (files != null) ? files.length : 0;
        for (int i = 0; i < count; ++i) {
            String name = files[i];
            String filePath = src + name;
            if ((new File(filePath)).isDirectory()) {
                // Recurses into the subdirectory first, then removes it once it has been emptied.
                moveDirectory(src + files[i], dst + files[i]);
                (new File(filePath)).delete();
            }
            else
                moveFile(name, src, dst);
        }
    
        (new File(src)).delete();
    }

    public static void moveFile(String name, String src, String dst) {
        // src and dst are joined to name by plain concatenation, so both must end with a
        // separator, as moveDirectory ensures.
        File srcFile = new File(src + name);
        File dstFile = new File(dst + name);
            
        (new File(dst)).mkdirs();
            
        boolean retval = srcFile.renameTo(dstFile);
        if (retval)
            srcFile.delete();
    }

    public static byte[] readBytes(String filePath) {
        byte[] retval = null;
        try {
            RandomAccessFile f = new RandomAccessFile(filePath, "r");
            // The buffer is sized to the whole file with an int cast, so the whole content is read
            // into memory with one read call.
            byte[] bytes = new byte[(int) f.length()];
            f.read(bytes);
            f.close();
            retval = bytes;
        } catch (Exception err) {
            // ignore
        }
        // Null means the file could not be opened or read; callers such as readText pass that null
        // on.
        return retval;
    }
        
    public static byte[] readFile(String filePath) {
        return readBytes(filePath);
    }

    public static byte[] load(String filePath) {
        return readBytes(filePath);
    }

    public static byte[] loadBytes(String filePath) {
        return readBytes(filePath);
    }

    /**
     * The file's bytes as text (one char per byte), or null if it cannot be read.
     */
    public static String readText(String filePath) {
        return MiscUtil.bytesToString(readBytes(filePath));
    }

    public static String readString(String filePath) {
        return readText(filePath);
    }

    public static String readFirstLine(String filePath) {
        String retval = null;
        // Reading stops after one line, so only the start of a large file is scanned.
        String[] lines = readLines(filePath, 1);
        if ((lines != null) && (lines.length > 0))
            retval = lines[0];
        return retval;
    }
        
    public static String[] readLines(String filePath) {
        // 999999 serves as the line cap for an otherwise unlimited read.
        return readLines(filePath, 999999);
    }
        
    public static String[] readLines(String filePath, int maxLines) {
        String[] sayrAry = null;
        try {
            MyVector v = new MyVector();
            InputStream is = new FileInputStream(filePath);
            DataInputStream dataIs = new DataInputStream(bufferedInput(is));
            String str = null;
            int count = 0;
            // maxLines is checked first, so no line beyond the cap is consumed; readLine strips
            // the line terminator.
            while ((count < maxLines) && ((str = dataIs.readLine()) != null)) {
                v.addElement(str);
                ++count;
            }
            dataIs.close();
            sayrAry = v.toStrings();
        } catch (Exception err) {
            // ignore
        }
        // Null on any failure, including a missing file; otherwise the collected lines.
        return sayrAry;
    }

    public static boolean renameFile(String source, String target) {
        return new File(source).renameTo(new File(target));
    }

    public static String[] trimLines(String[] lines, String commentChars) {
        return trimLines(lines, commentChars, -1, -1);
    }

    public static String[] trimLines(String[] lines, String commentChars, int begin, int end) {
        String[] retval = (String[]) null;
        if (lines != null) {
            // -1 for begin or end selects the start or the end of the array, so the two-argument
            // form trims the whole array.
            begin = (begin == -1) ? 0 : begin;
            end = (end == -1) ? lines.length : end;

            // Skips leading lines that are blank after trimming or that start with commentChars; a
            // null commentChars trims only blank lines.
            while (begin < end) {
                String line = lines[begin];
                if (line.trim().equals("") || ((commentChars != null) && line.startsWith(commentChars)))
                    ++begin;
                else
                    break;
            }

            // Trims trailing lines in the same way. For ["", "#x", "a", "b", ""] with "#": begin
            // moves to 2 and end to 4, giving ["a","b"].
            while (begin < end && end > 0) {
                String line = lines[end - 1];
                if (line.trim().equals("") || ((commentChars != null) && line.startsWith(commentChars)))
                    --end;
                else
                    break;
            }
            // When every line is trimmed, begin reaches end and the result is an empty array
            // rather than null.
            int x = Math.max(0, end - begin);
            retval = new String[x];
            System.arraycopy(lines, begin, retval, 0, retval.length);
        }
        return retval;
    }
        
    /**
     * Truncates or creates the file but does not create missing parent directories; false on any
     * exception.
     */
    public static boolean writeBytes(String filePath, byte[] bytes) {
        boolean retval = false;
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(bytes);
            fos.close();
            retval = true;
        } catch (Exception err) {
            // ignore
        }
        return retval;
    }
    public static boolean writeText(String filePath, StringBuffer sb) {
        // Unlike the String overload, this one does not create parent directories first.
        return FileStore.writeBytes(filePath, MiscUtil.toRawByteArray(sb.toString()));
    }

    public static boolean writeText(String filePath, String text) {
        createParentDirs(filePath);
        return writeBytes(filePath, MiscUtil.toRawByteArray(text));
    }

    public static boolean writeString(String filePath, String text) {
        return writeText(filePath, text);
    }

    public static boolean writeFile(String filePath, byte[] bytes) {
        createParentDirs(filePath);
        return writeBytes(filePath, bytes);
    }

    public static boolean writeFile(String filePath, StringBuffer sb) {
        return writeText(filePath, sb.toString());
    }

    public static boolean store(String filePath, byte[] bytes) {
        return writeFile(filePath, bytes);
    }
        
    public static boolean writeLine(String filePath, String line) {
        return writeLines(filePath, new String[] {line});
    }

    public static boolean writeLines(String filePath, String[] lines) {
        // First tries a plain write; only if that fails, for any reason, does it write again with
        // parent directories created.
        boolean retval = writeLines(filePath, lines, false);
        if (!retval) {
            retval = writeLines(filePath, lines, true);
        }
        return retval;
    }

    public static boolean saveLines(String filePath, String[] lines) {
        return writeLines(filePath, lines);
    }

    public static boolean writeLines(String filePath, String[] lines, boolean createParentDirsFlag) {
        return writeLines(filePath, lines, createParentDirsFlag, null);
    }

    /**
     * Write lines to a file at a filepath
     */
    public static boolean writeLines(String filePath, String[] lines, boolean createParentDirsFlag, String encoding) {
        boolean retval = false;

        try {
            File file = new File(filePath);
            if (createParentDirsFlag)
                // Create the parent directories of the specified file if necessary
                createParentDirs(file);
            if (encoding == null) {
                // Scratch buffer reused for each line and replaced by one twice the line length
                // when a line does not fit; for example, a 15-char line makes it 30 bytes.
                byte bytes[] = new byte[10];
                PrintStream os = new PrintStream(bufferedOutput(new FileOutputStream(file)));
                for (int i = 0; i < lines.length; ++i) {
                    String line = lines[i] + lineSeparator;
                    int length = line.length();
                    if (length > bytes.length)
                        bytes = new byte[2*length];
                    // This getBytes overload keeps only the low 8 bits of each char, so one byte
                    // is written per char.
                    line.getBytes(0, length, bytes, 0);
                    os.write(bytes, 0, length);
                }
                os.close();
                // PrintStream does not throw on write errors; checkError after close is the only
                // way a failed write or flush becomes false.
                if (os.checkError())
                    return false;
            }
            else {
                PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding)));
                for (int i = 0; i < lines.length; ++i) {
                    // println ends each line with the platform line separator, the same terminator
                    // as the byte path.
                    writer.println(lines[i]);
                }
                writer.close();
                if (writer.checkError())
                    return false;
            }
            retval = true;
        } catch (Exception err) {
            // ignore
        }
        
        return (retval);
    }


    public static boolean writeLinesIfChanged(String filePath, String[] lines) {
        boolean retval = false;
        String[] lines2 = readLines(filePath);
        // When the existing content equals the new lines, the file is not touched and the result
        // is true.
        if (lines2 != null && arraysEqual(lines2, lines))
            retval = true; // do nothing
        else
            retval = writeLines(filePath, lines);
        return retval;
    }
    
    public static boolean writeLinesIfChanged(String filePath, String[] lines, boolean createParentDirsFlag) {
        boolean retval = false;
        String[] lines2 = readLines(filePath);
        // Same comparison as above, but a write goes through the three-argument writeLines and
        // makes no retry.
        if (lines2 != null && arraysEqual(lines2, lines))
            retval = true; // do nothing
        else
            retval = writeLines(filePath, lines, createParentDirsFlag);
        return retval;
    }
}
