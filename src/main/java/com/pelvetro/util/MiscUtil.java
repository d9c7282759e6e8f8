/*
 * Static helpers covering several areas: array resizing and joining, string splitting, trimming
 * and padding, index-based heap sorting, AWT layout and painting, wait/notify wrappers, date
 * formatting and parsing, random byte generation, and lookup of a network address from ipconfig
 * output. The reversible string scrambling in encodeString and decodeString needs both methods to
 * share the moduli table through modulus(). The scrambling also uses a key character drawn from
 * the shared random field. writeEncodedFile reads lines, cuts each at a delimiter, trims and
 * encodes them. decodeString(byte[]) and decodeAll go the other way: they split the text into
 * lines and decode each line. printArray serializes its output on printLock.
 */
package com.pelvetro.util;

import com.pelvetro.awt.MyGridBagConstraints;
import com.pelvetro.awt.MyLabel;
import com.pelvetro.io.FileStore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class MiscUtil {
    /**
     * A key character's code modulo 8 (the array length) selects an entry. encodeString and
     * decodeString must read the same entry for the same key, so changing any value means earlier
     * encoded text no longer decodes to its original.
     */
    private static final int[] moduli = {149309, 46133, 997121, 11953, 629429, 395677, 561787, 15319};
    /**
     * Only printArray synchronizes on this lock, so concurrent printArray calls don't interleave
     * their lines.
     */
    private static Lock printLock = new Lock();
    /**
     * Indexed by Date.getDay(), where 0 is Sunday; formatHttpDate uses it.
     */
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Indexed by the zero-based Date.getMonth(); formatShortDate and formatHttpDate use it.
     */
    private static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Public and shared: key characters for encodeString and every byte from
     * generateRandomSequence are drawn from it, so replacing it changes both.
     */
    public static Random random = new SecureRandom();

    private MiscUtil() {
    }

    // Picks a key character whose step leaves enough room on both sides of the string length.
    private static int pickSafeRandom(int length) {
        // Both bounds can only hold when length is 6 or more. For lengths 3 to 5 all 100 tries
        // fail and the fallback runs. Example for length 10 and r = 33: 33 % 8 = 1 picks 46133,
        // and 46133 % 10 = 3, which is above 2 and leaves 7, so 33 is accepted.
        if (length > 2) {
            for (int i = 0; i < 100; i++) {
                int r = randomPrintableChar();
                int skip = modulus(r) % length;
                if (skip > 2 && length - skip > 2) {
                    return r;
                }
            }
        }
        // Reached for lengths of 2 or less, or after 100 failed tries; this character is not
        // checked against the bounds.
        return randomPrintableChar();
    }

    private static int modulus(int code) {
        // Callers pass char codes, which are never negative, so the index is 0 to 7.
        return moduli[code % moduli.length];
    }

    private static final int randomPrintableChar() {
        // nextDouble() is in [0, 1), so the scaled value truncates to 0..88 and the result is a
        // code from 33 ('!') to 121.
        return '!' + ((int) (random.nextDouble() * 89.0d));
    }

    public static String spaces(int length) {
        // A zero or negative length yields "" rather than an exception.
        if (length > 0) {
            char[] cc = new char[length];
            for (int i = 0; i < cc.length; i++) {
                cc[i] = ' ';
            }
            return new String(cc);
        }
        return "";
    }

    // Heap sift-down on an index array ordered by the referenced strings.
    private static void siftDown(String a[], int[] keys, int start, int count) {
        // temp is the key being sifted. Larger children move up into the hole until temp's string
        // is no smaller than both, and temp lands there. This keeps a max-heap over
        // keys[0..count-1].
        int temp = keys[start];
        int root = start;
        while (true) {
            int child = (2 * root) + 1;
            if (child < count) {
                // Taking the larger child keeps the parent at least as large as both children.
                if (child + 1 < count && a[keys[child + 1]].compareTo(a[keys[child]]) > 0) {
                    child++;
                }
                // Compares with String.compareTo, i.e. UTF-16 code unit order. An equal child does
                // not move up, and a null string in a throws NullPointerException.
                if (a[keys[child]].compareTo(a[temp]) > 0) {
                    keys[root] = keys[child];
                    root = child;
                } else {
                    keys[root] = temp;
                    return;
                }
            } else {
                keys[root] = temp;
                return;
            }
        }
    }

    public static String[] resizeArray(String[] a, int newLength) {
        String[] b = new String[newLength];
        // A smaller newLength truncates; extra slots stay null.
        System.arraycopy(a, 0, b, 0, Math.min(a.length, newLength));
        return b;
    }

    public static Object[] resizeArray(Object[] a, int newLength) {
        // The new array is created with a's runtime component type, so passing a String[] gives
        // back a String[] that callers can cast.
        Object[] b = (Object[]) Array.newInstance(a.getClass().getComponentType(), newLength);
        System.arraycopy(a, 0, b, 0, Math.min(a.length, newLength));
        return b;
    }

    public static int[] resizeArray(int[] a, int newLength) {
        int[] b = new int[newLength];
        System.arraycopy(a, 0, b, 0, Math.min(a.length, newLength));
        return b;
    }

    public static float[] resizeArray(float[] a, int newLength) {
        float[] f = new float[newLength];
        System.arraycopy(a, 0, f, 0, Math.min(a.length, newLength));
        return f;
    }

    public static double[] resizeArray(double[] a, int newLength) {
        double[] f = new double[newLength];
        System.arraycopy(a, 0, f, 0, Math.min(a.length, newLength));
        return f;
    }

    public static long[] resizeArray(long[] a, int newLength) {
        long[] f = new long[newLength];
        System.arraycopy(a, 0, f, 0, Math.min(a.length, newLength));
        return f;
    }

    public static float[][] resizeArray(float[][] a, int i, int j) {
        float[][] b = new float[i][j];
        // Rows past a.length and cells past each source row's own length stay 0, so ragged input
        // is allowed.
        for (int k = 0; k < Math.min(a.length, i); k++) {
            System.arraycopy(a[k], 0, b[k], 0, Math.min(a[k].length, j));
        }
        return b;
    }

    public static String[] lowerCaseAll(String[] a) {
        String[] b = null;
        // A null array returns null; a null element throws in lowerCase.
        if (a != null) {
            b = new String[a.length];
            for (int i = 0; i < a.length; i++) {
                b[i] = lowerCase(a[i]);
            }
        }
        return b;
    }

    public static String lowerCase(String a) {
        // Uses the default locale. When nothing changes, the original instance a is returned.
        String b = a.toLowerCase();
        if (b.equals(a)) {
            return a;
        }
        return b;
    }

    public static void addToGridBag(Container container, Object comp, int x, int y, String params) {
        MyGridBagConstraints g = new MyGridBagConstraints(x, y, params);
        // Anything that is not a Component is shown as a MyLabel of its toString(); a null comp
        // throws NullPointerException.
        Component c = comp instanceof Component ? (Component) comp : new MyLabel(comp.toString());
        // The component is added before its constraints are set. If the layout is not a
        // GridBagLayout, the cast below throws, the error is only printed, and the component stays
        // added without constraints.
        container.add(c);
        try {
            ((GridBagLayout) container.getLayout()).setConstraints(c, g);
        } catch (Exception e) {
            System.out.println("gbAdd setConstraints failed: " + e);
        }
    }

    public static void gbAdd(Container container, Object comp, int x, int y, String params) {
        // Same behaviour as addToGridBag under another name.
        addToGridBag(container, comp, x, y, params);
    }

    public static void addComponent(Container container, Object comp, int x, int y, String params) {
        // Same behaviour as addToGridBag under another name.
        addToGridBag(container, comp, x, y, params);
    }

    public static String joinLines(String[] s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            // Every element, the last one included, is followed by "\n". Null elements appear as
            // "null", and an empty array gives "".
            sb.append(s[i] + "\n");
        }
        return sb.toString();
    }

    public static void centerWindow(Window w) {
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension d = t.getScreenSize();
        // Centres on the full screen size. A window larger than the screen gets negative
        // coordinates.
        w.move((d.width / 2) - (w.size().width / 2), (d.height / 2) - (w.size().height / 2));
    }

    public static boolean isLongInRange(String s, long min, long max) {
        try {
            // Both bounds are inclusive. Null or non-numeric text makes parseLong throw, which
            // gives false.
            long x = Long.parseLong(s);
            return x >= min && x <= max;
        } catch (Exception e) {
            return false;
        }
    }

    public static long usedMemory() {
        Runtime r = Runtime.getRuntime();
        // gc() is requested first so the figure is closer to the live heap. gc() is only a hint,
        // and the call can be slow.
        r.gc();
        return r.totalMemory() - r.freeMemory();
    }

    public static String substringBefore(String s, char delim) {
        // A null s, or an s without delim, returns s unchanged; for example ("key=val", '=') gives
        // "key".
        int i = s != null ? s.indexOf(delim) : -1;
        if (i < 0) {
            return s;
        }
        return s.substring(0, i);
    }

    public static String[] substringBeforeAll(String[] a, char delim) {
        String[] b = null;
        if (a != null) {
            b = new String[a.length];
            for (int i = 0; i < a.length; i++) {
                b[i] = substringBefore(a[i], delim);
            }
        }
        return b;
    }

    public static String[] substringsBefore(String[] a, char delim) {
        // Same behaviour as substringBeforeAll.
        return substringBeforeAll(a, delim);
    }

    // Splits text into lines and cuts each line before delim.
    public static String[] substringsBefore(String text, char delim) {
        return text != null ? substringBeforeAll(splitLines(text), delim) : null;
    }

    // Splits at "\r\n", "\r" or "\n"; empty lines are kept, a final line break ends the last line.
    public static String[] splitLines(String s) {
        MyVector v = new MyVector();
        int n = s.length();
        int begin = 0;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == '\r' || c == '\n') {
                // Example: "a\r\nb\n\nc" yields "a", "b", "" and "c"; the empty line between the
                // two "\n" is kept.
                v.addElement(s.substring(begin, i));
                // A "\r\n" pair counts as a single break, and a lone '\r' or '\n' also ends a
                // line.
                if (c == '\r' && i + 1 < n && s.charAt(i + 1) == '\n') {
                    i++;
                }
                begin = i + 1;
            }
        }
        // Adds the trailing line when it has no break after it. "" or "x\n" add nothing here, so
        // "" gives no lines and "x\n" gives just "x".
        if (begin < n) {
            v.addElement(s.substring(begin));
        }
        return v.toStrings();
    }

    public static String removeChar(String s, char c) {
        char[] a = s.toCharArray();
        int n = 0;
        // n is the write position. Kept characters are compacted to the front of the copy, and
        // only the first n are returned.
        for (int i = 0; i < a.length; i++) {
            if (a[i] != c) {
                a[n] = a[i];
                n++;
            }
        }
        return new String(a, 0, n);
    }

    public static int indexOfString(String[] a, String s, int valueIfNotFound) {
        // A null array or a null s makes the loop bound 0, so valueIfNotFound is returned; null
        // elements are skipped.
        for (int i = 0; i < (a != null && s != null ? a.length : 0); i++) {
            if (a[i] != null && a[i].equals(s)) {
                return i;
            }
        }
        return valueIfNotFound;
    }

    private boolean validateIntFields(TextField[] fields) {
        boolean ok = true;
        for (int i = 0; i < fields.length; i++) {
            TextField f = fields[i];
            int n = -1;
            try {
                n = Integer.parseInt(f.getText().trim());
            } catch (Exception e) {
            }
            if (n < 0) {
                f.requestFocus();
                f.selectAll();
                ok = false;
            }
        }
        return ok;
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        // Arrays of different length compare unequal at once; a null argument throws
        // NullPointerException.
        if (a.length == b.length) {
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Reverses encodeString: a '\u0082' marker, a key character, then the permuted and shifted text.
    public static String decodeString(String s) {
        String s2 = null;
        if (s != null) {
            s2 = s;
            char chars[] = s.toCharArray();
            // Text of length 1 or less, or text that does not start with the marker, is returned
            // unchanged, so plain lines pass through.
            if (chars.length > 1 && chars[0] == '\u0082') {
                // The payload excludes the marker and the key character.
                int len = chars.length - 2;
                char c1 = chars[1];
                char out[] = new char[len];
                int n = 0;
                // j starts at the key's code and steps by modulus(c1) modulo len, exactly as in
                // encodeString. So the n-th payload character is written back to the position it
                // was read from.
                int j = c1;
                int moduli2 = modulus(c1);
                while (n < len) {
                    j = (j + moduli2) % len;
                    // Subtracts the offset that encodeString added at the same j. Example: with j
                    // = 2 and step 46133, 46135 / 257 = 179 and 179 % 27 = 17. The & 255 keeps the
                    // low 8 bits.
                    out[j] = (char) ((chars[2 + n] - (((j + moduli2) / 257) % 27)) & 255);
                    n++;
                }
                s2 = new String(out);
            }
        }
        return s2;
    }

    // Decodes a file's raw bytes line by line (as writeEncodedFile encodes it); lines joined by '\n'.
    public static String decodeString(byte[] b) {
        // Null input returns null.
        return b != null ? joinLines(decodeAll(b)) : null;
    }

    public static String encodeString(String s) {
        String s2 = null;
        if (s != null) {
            s2 = s;
            char chars[] = s.toCharArray();
            int len = chars.length;
            // Two slots more than the input, for the marker and the key character.
            char out[] = new char[len + 2];
            int n = 0;
            // The key is random, so encoding the same text twice usually gives different output;
            // decodeString reads the key back from position 1.
            char c1 = (char) pickSafeRandom(len);
            out[0] = '\u0082';
            out[1] = c1;
            int j = c1;
            int moduli2 = modulus(c1);
            while (n < len) {
                // For an empty input the loop never runs, so the modulo by zero is never reached.
                j = (j + moduli2) % len;
                // The n-th output character is the source character at j, raised by ((j + step) /
                // 257) % 27 and cut to 8 bits.
                out[2 + n] = (char) ((chars[j] + (((j + moduli2) / 257) % 27)) & 255);
                n++;
            }
            // Empty input gives "" rather than a bare marker and key, so it decodes to itself.
            s2 = len > 0 ? new String(out) : "";
        }
        return s2;
    }

    public static void drawLines(Graphics g, String s, int x, int y) {
        int lineHeight = g.getFontMetrics().getHeight();
        // Delimiters are returned as tokens, so each "\n" can move the baseline; y is the baseline
        // of the first line.
        StringTokenizer st = new StringTokenizer(s, "\r\n", true);
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.equals("\n")) {
                y += lineHeight;
            } else {
                g.drawString(line, x, y);
            }
        }
    }

    // Gradient from top to bottom, drawn as horizontal lines.
    public static void fillVerticalGradient(Graphics g, int x, int y, int width, int height, Color from, Color to) {
        for (int i = 0; i < height; i++) {
            // f runs from 0 up to (height-1)/height and never reaches 1. With height 4 the rows
            // use 0, .25, .5 and .75.
            float f = (float) i / height;
            g.setColor(new Color(blend(from.getRed(), to.getRed(), f),
                    blend(from.getGreen(), to.getGreen(), f), blend(from.getBlue(), to.getBlue(), f)));
            // drawLine includes both end points, so each row spans width + 1 pixels.
            g.drawLine(x, i + y, x + width, i + y);
        }
    }

    // Gradient from left to right, drawn as vertical lines.
    public static void fillHorizontalGradient(Graphics g, int x, int y, int width, int height, Color from, Color to) {
        for (int i = 0; i < width; i++) {
            // As in the vertical case, f stops one step short of 1, so the last column is not
            // exactly `to`.
            float f = (float) i / width;
            g.setColor(new Color(blend(from.getRed(), to.getRed(), f),
                    blend(from.getGreen(), to.getGreen(), f), blend(from.getBlue(), to.getBlue(), f)));
            g.drawLine(i + x, y, i + x, y + height);
        }
    }

    private static int blend(int a, int b, float f) {
        // Linear interpolation a + (b - a) * f, truncated; blending 0 to 255 at f = 0.5 gives 127.
        return (int) (a + b * f - a * f);
    }

    public static String formatDuration(long ms) {
        if (ms < 1000) {
            return "<lt>1 second";
        }
        // Each part is the count of whole units modulo the next unit, and days have no limit.
        // 90061000 ms gives "1 day 1 hour 1 minute 1 second ".
        int seconds = (int) ((ms / 1000) % 60);
        int minutes = (int) ((ms / 60000) % 60);
        int hours = (int) ((ms / 3600000) % 24);
        int days = (int) (ms / 86400000);
        // Zero parts are left out and the result ends with a space; 3600000 gives "1 hour ".
        return ((days > 0 ? new StringBuffer(days + " day" + pluralSuffix(days) + " ").toString() : "") + (hours > 0 ? new StringBuffer(hours + " hour" + pluralSuffix(hours) + " ").toString() : "") + (minutes > 0 ? new StringBuffer(minutes + " minute" + pluralSuffix(minutes) + " ").toString() : "") + (seconds > 0 ? new StringBuffer(seconds + " second" + pluralSuffix(seconds) + " ").toString() : "")).toString();
    }

    private static String pluralSuffix(int n) {
        return n == 1 ? "" : "s";
    }

    public static String padZeros(long l, int width) {
        return padZeros(Long.toString(l), width);
    }

    public static String padZeros(String s, int width) {
        // repeat() returns "" for a non-positive count, so longer strings are not cut. padZeros(7,
        // 2) gives "07".
        return repeat('0', width - s.length()) + s;
    }

    public static String javaVendorId() {
        String s = System.getProperty("java.vendor");
        // 44 is the code of ','. The vendor text is cut at its first comma unless that comma is at
        // index 0, and then dots are trimmed from both ends.
        int i = s.indexOf(44);
        if (i > 0) {
            s = s.substring(0, i);
        }
        return trimChar(s, '.');
    }

    public static String trimChar(String s, char c) {
        int n = s.length();
        int i = 0;
        int j = n;
        // Strips leading c, then trailing c. A string made only of c becomes "", and the original
        // instance is returned when nothing is stripped.
        while (i < j && s.charAt(i) == c) {
            i++;
        }
        while (i < j && s.charAt(j - 1) == c) {
            j--;
        }
        if (i <= 0 && j >= n) {
            return s;
        }
        return s.substring(i, j);
    }

    public static String[] tokenize(String s, String delim) {
        MyVector v = new MyVector();
        if (s != null) {
            // StringTokenizer skips empty tokens, so runs of delimiters give no empty strings. A
            // null s leaves the vector empty.
            StringTokenizer st = new StringTokenizer(s, delim);
            while (st.hasMoreTokens()) {
                v.add(st.nextToken());
            }
        }
        return v.toStrings();
    }

    public static String[] trimAll(String[] s) {
        if (s != null) {
            String[] t = new String[s.length];
            for (int i = 0; i < s.length; i++) {
                // Null elements throw NullPointerException; a null array returns null.
                t[i] = s[i].trim();
            }
            return t;
        }
        return null;
    }

    public static String replaceAll(String s, String s1, String s2) {
        // Recurses once per replacement and searches the whole rebuilt string each time. s1 must
        // be non-empty and must not occur in s2, or matching never ends.
        int i = s.indexOf(s1);
        if (i < 0) {
            return s;
        }
        return replaceAll(new StringBuffer().append(s.substring(0, i)).append(s2).append(s.substring(i + s1.length())).toString(), s1, s2);
    }

    public static long roundDownTo(long n, long i) {
        // Division truncates toward zero: (17, 5) gives 15, (-17, 5) gives -15, and i of 0 throws
        // ArithmeticException.
        return (n / i) * i;
    }

    public static void waitNamed(Object o, long ms, String s) {
        // A ms of zero or less returns without waiting; Object.wait(0) would otherwise wait
        // without a time limit.
        if (ms > 0) {
            Thread thread = Thread.currentThread();
            String threadName = thread.getName();
            // While waiting, the thread name shows the label, the timeout and the deadline in
            // epoch milliseconds, so a thread dump shows what is blocked; the name is restored
            // afterwards.
            thread.setName(threadName + " " + s + "[" + ms + "->" + (System.currentTimeMillis() + ms) + "]");
            try {
                // The caller must hold o's monitor, or an IllegalMonitorStateException is printed
                // and the wait is skipped. An interrupt or an early notify also ends the wait.
                o.wait(ms);
            } catch (Exception e) {
                e.printStackTrace();
            }
            thread.setName(threadName);
        }
    }

    public static void waitFor(Object obj, long timeoutMs) {
        waitNamed(obj, timeoutMs, "wait");
    }

    public static void notifyThread(Object obj) {
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        thread.setName(threadName + " [notify]");
        try {
            // The caller must hold obj's monitor; without it the exception is only printed.
            obj.notify();
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread.setName(threadName);
    }

    public static void notifyAllThreads(Object obj) {
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        thread.setName(threadName + " [notifyall]");
        try {
            // The caller must hold obj's monitor; without it the exception is only printed.
            obj.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread.setName(threadName);
    }

    public static void sleepMillis(long ms) {
        try {
            // An interrupt ends the sleep early and is swallowed; the thrown InterruptedException
            // has already cleared the interrupted status.
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    public static void joinThread(Thread thread) {
        if (thread != null) {
            try {
                // Blocks until the thread ends; a null thread does nothing.
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void joinThread(Thread thread, long timeoutMs) {
        if (thread != null) {
            try {
                // Per Thread.join, a timeout of 0 waits with no limit.
                thread.join(timeoutMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String repeat(char c, int n) {
        if (n > 0) {
            char[] s = new char[n];
            for (int i = 0; i < s.length; i++) {
                s[i] = c;
            }
            return new String(s);
        }
        return "";
    }

    public static String padRight(String s, int width) {
        // No truncation when s is longer than width.
        return s + repeat(' ', width - s.length());
    }

    public static String padLeft(String s, int width) {
        return repeat(' ', width - s.length()) + s;
    }

    public static void writeEncodedFile(String input, String output, char delimiter) {
        // The order matters: each line is cut before delimiter, then trimmed, then encoded, so
        // text after the delimiter never reaches the output.
        FileStore.writeLines(output, encodeAll(trimAll(substringBeforeAll(FileStore.readLines(input), delimiter))));
    }

    public static int[] identityIndices(int n) {
        // The identity permutation that heapSort starts from.
        int[] keys = new int[n];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        return keys;
    }

    /**
     * Reorders keys in place so that a[keys[0]], a[keys[1]], ... ascend, and returns the same
     * array; a itself is not changed. The sort is not stable. {"b","a","c"} gives {1,0,2}.
     */
    public static int[] heapSort(String[] a, int[] keys) {
        int tmp;
        int m = keys.length;
        if (m > 1) {
            // Heap construction: every index from m/2 down to the root is sifted.
            for (int i = m / 2; i >= 0; i--) {
                siftDown(a, keys, i, m);
            }
            // Moves the current maximum to the end and shrinks the heap by one, giving ascending
            // order.
            for (int i2 = m - 1; i2 > 0; i2--) {
                tmp = keys[i2];
                keys[i2] = keys[0];
                keys[0] = tmp;
                siftDown(a, keys, 0, i2);
            }
        }
        return keys;
    }

    public static int[] sortedIndices(String[] a) {
        return heapSort(a, identityIndices(a.length));
    }

    public static String[] applyOrder(String[] a, int[] indices) {
        // The result has one entry per index, so it may be shorter or longer than a.
        String[] t = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
            t[i] = a[indices[i]];
        }
        return t;
    }

    public static String[] reorderStrings(String[] a, int[] indices) {
        // The result has a.length entries, so indices must be at least that long.
        String[] t = new String[a.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = a[indices[i]];
        }
        return t;
    }

    public static String[] sortedStrings(String[] a) {
        return applyOrder(a, sortedIndices(a));
    }

    public static String[] sortStrings(String[] a) {
        return reorderStrings(a, sortedIndices(a));
    }

    public static String bytesToString(byte[] b) {
        // The String(byte[], int) constructor with high byte 0 maps each byte to the char with the
        // same low 8 bits.
        return b != null ? new String(b, 0) : null;
    }

    public static byte[] toByteArray(String s) {
        if (s != null) {
            byte[] buf = new byte[s.length()];
            // The deprecated getBytes keeps only the low 8 bits of each char, which mirrors
            // bytesToString for chars up to 255.
            s.getBytes(0, buf.length, buf, 0);
            return buf;
        }
        return null;
    }

    public static byte[] toRawByteArray(String s) {
        int length = s.length();
        byte[] buf = new byte[length];
        s.getBytes(0, length, buf, 0);
        return buf;
    }

    public static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        byte[] data = null;
        int m = 1;
        // Fills in chunks, taking one fresh generated sequence per chunk. m is the part of the
        // chunk that still fits, and n = 0 returns an empty array without generating anything.
        for (int p = 0; p < bytes.length; p += m) {
            data = generateRandomSequence();
            m = Math.min(bytes.length - p, data.length);
            System.arraycopy(data, 0, bytes, p, m);
        }
        return bytes;
    }

    // Emits each byte value pair (previous, next) at most once.
    private static byte[] generateRandomSequence() {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // b[c][s] records that byte s has already followed byte c. c is the last byte written and
        // starts at 0.
        boolean[][] b = new boolean[256][256];
        int x = 7;
        // 256 * 768 = 196608 draws, each trying the 7 consecutive values r..r+6 modulo 256, so one
        // call is costly.
        int y = 256 * 768;
        int c = 0;
        for (int i = 0; i < y; i++) {
            int r = random.nextInt() & 255;
            for (int j = 0; j < x; j++) {
                int s = (r + j) & 255;
                // A value is written only if the pair (previous, value) is unused, so one sequence
                // holds at most 65536 bytes.
                if (!b[c][s]) {
                    bo.write((char) s);
                    b[c][s] = true;
                    c = s;
                }
            }
        }
        return bo.toByteArray();
    }

    public static int daysSinceModified(File f) {
        long modified = f.lastModified();
        // lastModified() returns 0 for a missing or unreadable file, which maps to -1. Whole days
        // are truncated, and a future timestamp gives 0 or less.
        if (modified > 0) {
            return (int) ((System.currentTimeMillis() - modified) / ((long) 86400000));
        }
        return -1;
    }

    public static String findSystemFile(String s) {
        String s1 = System.getProperty("com.ms.sysdir");
        // Checks the directory in this system property first, then the one in com.ms.windir. When
        // neither property is set or the file exists in neither, the bare name is returned.
        if (s1 != null) {
            File file = new File(s1, s);
            if (file.exists()) {
                return file.toString();
            }
        }
        String s2 = System.getProperty("com.ms.windir");
        if (s2 != null) {
            File file1 = new File(s2, s);
            if (file1.exists()) {
                return file1.toString();
            }
        }
        return s;
    }

    public static int countLetters(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Counts only ASCII letters.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                n++;
            }
        }
        return n;
    }

    public static int countDigits(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            int digit = -1;
            try {
                // Integer.parseInt on one character also accepts non-ASCII Unicode digits. A lone
                // '+' or '-' throws, so it is not counted.
                digit = Integer.parseInt(ch);
            } catch (Exception e) {
            }
            if (digit >= 0) {
                n++;
            }
        }
        return n;
    }

    public static String[] concatStrings(String[] a, String[] b) {
        String[] a2 = a;
        // Returns a itself, not a copy, when b is null or empty or a is null.
        if (b != null && a != null && b.length > 0) {
            a2 = resizeArray(a, a.length + b.length);
            System.arraycopy(b, 0, a2, a.length, b.length);
        }
        return a2;
    }

    public static Object[] concatArrays(Object[] a, Object[] b) {
        Object[] a2 = a;
        if (b != null && a != null && b.length > 0) {
            // Keeps a's runtime component type, so an element of b that doesn't fit it throws
            // ArrayStoreException.
            a2 = resizeArray(a, a.length + b.length);
            System.arraycopy(b, 0, a2, a.length, b.length);
        }
        return a2;
    }

    public static Object[] vectorToTypedArray(Vector v, Class elementType) {
        Object[] a;
        // Holding v's lock keeps the size and the elements consistent against other code that also
        // locks v, as Vector's own methods do. The nested lock in fillArrayFromVector is
        // reentrant.
        synchronized (v) {
            a = fillArrayFromVector(v, (Object[]) Array.newInstance(elementType, v.size()));
        }
        return a;
    }

    public static Object vectorToArray(Vector v, Class elementType) {
        int n = v.size();
        // Array.set unwraps wrappers for primitive element types, e.g. Integer into an int[]. This
        // method does not lock v.
        Object a = Array.newInstance(elementType, n);
        for (int i = 0; i < n; i++) {
            Array.set(a, i, v.elementAt(i));
        }
        return a;
    }

    public static Object[] fillArrayFromVector(Vector v, Object[] a) {
        synchronized (v) {
            int n = v.size();
            for (int i = 0; i < n; i++) {
                // a must be at least v.size() long.
                a[i] = v.elementAt(i);
            }
        }
        return a;
    }

    public static Image loadImage(File file) {
        return loadImage(file.toString());
    }

    public static Image loadImage(String path) {
        try {
            // getImage returns at once and loads later, so a missing file usually shows up only
            // when the image is drawn.
            return Toolkit.getDefaultToolkit().getImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] encodeAll(String[] a) {
        String[] a2 = null;
        if (a != null) {
            a2 = new String[a.length];
            for (int i = 0; i < a.length; i++) {
                a2[i] = encodeString(a[i]);
            }
        }
        return a2;
    }

    public static String[] decodeAll(String[] a) {
        String[] a2 = null;
        if (a != null) {
            a2 = new String[a.length];
            for (int i = 0; i < a.length; i++) {
                a2[i] = decodeString(a[i]);
            }
        }
        return a2;
    }

    // Splits text into lines and decodes each; lines without the '\u0082' marker pass through.
    public static String[] decodeAll(String s) {
        return s != null ? decodeAll(splitLines(s)) : null;
    }

    public static String[] decodeAll(byte[] b) {
        // A null array becomes a null string and then a null result.
        return decodeAll(bytesToString(b));
    }

    public static int parseIntOr(String s, int defaultValue) {
        try {
            // A null or malformed s, or a value out of range, returns defaultValue.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOr(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloatOr(String s, float defaultValue) {
        try {
            // Float.valueOf also throws for null, and that case also gives defaultValue.
            return Float.valueOf(s).floatValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDoubleOr(String s, double defaultValue) {
        try {
            return Double.valueOf(s).doubleValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseDigits(char[] chars, int pos, int count) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            // Digits only, with no sign. A count of 0 gives 0, a non-digit throws
            // IllegalArgumentException, and more than 9 digits can overflow int.
            char c = chars[pos + i];
            if (c < '0' || c > '9') {
                throw new IllegalArgumentException();
            }
            n = (n * 10) + (c - '0');
        }
        return n;
    }

    public static void printArray(String[] a) {
        synchronized (printLock) {
            System.out.println("---");
            for (int i = 0; i < a.length; i++) {
                System.out.println(i + ":" + a[i]);
            }
        }
    }

    public static String joinInts(int[] a) {
        String s = "";
        for (int i = 0; i < a.length; i++) {
            // {1,2,3} gives "1,2,3" and an empty array gives "".
            s = s + (i > 0 ? "," : "") + a[i];
        }
        return s;
    }

    public static int[] splitInts(String s) {
        int[] a = null;
        if (s != null) {
            // Empty fields are skipped. Tokens that don't parse, including ones with spaces such
            // as " 2", become -1.
            StringTokenizer st = new StringTokenizer(s, ",");
            a = new int[st.countTokens()];
            for (int i = 0; i < a.length; i++) {
                try {
                    a[i] = Integer.parseInt(st.nextToken());
                } catch (Exception e) {
                    a[i] = -1;
                }
            }
        }
        return a;
    }

    public static String toCompactDateString(Date d) {
        // Local time as year, then month, day, hour, minute and second, each padded to two digits;
        // parseDateString reads the same layout.
        return (d.getYear() + 1900) + padTwoDigits(d.getMonth() + 1) + padTwoDigits(d.getDate()) + padTwoDigits(d.getHours()) + padTwoDigits(d.getMinutes()) + padTwoDigits(d.getSeconds());
    }

    private static String padTwoDigits(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    public static Date parseDateString(String s) {
        Date d = new Date();
        // The day is set to 1 first so that today's day number can't roll the date into the next
        // month while year and month change. Milliseconds stay from the current time.
        d.setDate(1);
        // A string under 14 characters throws StringIndexOutOfBoundsException, and non-digits
        // throw NumberFormatException.
        d.setYear(Integer.parseInt(s.substring(0, 4)) - 1900);
        d.setMonth(Integer.parseInt(s.substring(4, 6)) - 1);
        d.setDate(Integer.parseInt(s.substring(6, 8)));
        d.setHours(Integer.parseInt(s.substring(8, 10)));
        d.setMinutes(Integer.parseInt(s.substring(10, 12)));
        d.setSeconds(Integer.parseInt(s.substring(12, 14)));
        return d;
    }

    public static String formatShortDate(Date d) {
        // Day unpadded, then the three-letter month, then the four-digit year, in local time.
        return d.getDate() + " " + monthNames[d.getMonth()] + " " + (d.getYear() + 1900);
    }

    public static String formatTimestamp(long ts) {
        Date d = new Date(ts);
        int year = d.getYear() + 1900;
        int month = d.getMonth() + 1;
        int date = d.getDate();
        int hours = d.getHours();
        int minutes = d.getMinutes();
        int seconds = d.getSeconds();
        // Local time with each field after the year padded to two digits.
        return year + "/" + padZeros(month, 2) + "/" + padZeros(date, 2) + " " + padZeros(hours, 2) + ":" + padZeros(minutes, 2) + ":" + padZeros(seconds, 2);
    }

    public static String formatHttpDate(Date d) {
        // getTimezoneOffset() is in minutes and is positive west of UTC. Adding it shifts the
        // instant so that the local getters return the UTC fields, which are then labelled GMT.
        Date d2 = new Date(d.getTime() + (d.getTimezoneOffset() * 60000));
        return dayNames[d2.getDay()] + ", " + padZeros(d2.getDate(), 2) + " " + monthNames[d2.getMonth()] + " " + (1900 + d2.getYear()) + " " + padZeros(d2.getHours(), 2) + ":" + padZeros(d2.getMinutes(), 2) + ":" + padZeros(d2.getSeconds(), 2) + " GMT";
    }

    public static long getMacAddress() {
        long macAddr = 0;
        try {
            // Relies on the ipconfig command. Where it can't run, the exception is swallowed and 0
            // is returned.
            Process proc = Runtime.getRuntime().exec("ipconfig /all");
            DataInputStream input = new DataInputStream(proc.getInputStream());
            while (true) {
                String line = input.readLine();
                if (line == null) {
                    break;
                }
                StringTokenizer t = new StringTokenizer(line, "\r\n ");
                while (t.hasMoreTokens()) {
                    String s = t.nextToken();
                    // Accepts only 17-character tokens with '-' at positions 2, 5, 8, 11 and 14,
                    // i.e. six groups of two characters.
                    if (s.length() == 17 && s.charAt(2) == '-' && s.charAt(5) == '-' && s.charAt(8) == '-' && s.charAt(11) == '-' && s.charAt(14) == '-') {
                        long addr = 0;
                        // Joins the six groups into 12 characters that are parsed as hex.
                        String s2 = s.substring(0, 2) + s.substring(3, 5) + s.substring(6, 8) + s.substring(9, 11) + s.substring(12, 14) + s.substring(15, 17);
                        // Tokens whose joined hex contains this digit sequence are skipped.
                        if (-1 == s2.indexOf("44455354")) {
                            try {
                                // Text that is not hex leaves addr at 0, and the check below then
                                // rejects it.
                                addr = Long.parseLong(s2, 16);
                            } catch (Exception e) {
                            }
                            // Addresses whose low 16 bits are all zero are ignored.
                            if ((addr & 65535) != 0) {
                                // Keeps the smallest qualifying value; the result stays 0 if none
                                // is found.
                                if (macAddr == 0 || addr < macAddr) {
                                    macAddr = addr;
                                }
                            }
                        }
                    }
                }
            }
            proc.destroy();
        } catch (Exception e2) {
        }
        return macAddr;
    }
}
