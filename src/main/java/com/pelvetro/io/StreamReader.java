/*
 * Daemon thread that copies an input stream line by line to a PrintStream, optionally putting a
 * fixed label before each line. Both constructors start the thread themselves, so creating the
 * object is all a caller does, and the thread ends when the stream reaches end of input or a read
 * fails.
 */
package com.pelvetro.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Stream Reader
 * 
 */
public class StreamReader extends Thread {
    
    private String m_pre; // prepend text
    private InputStream m_in;
    private PrintStream m_out;
    
    public StreamReader(InputStream in, PrintStream out) {
        m_in = in;
        m_out = out;
        // Daemon status lets the JVM exit while this thread is still blocked reading.
        super.setDaemon(true);
        super.setName("StreamReader");
        super.start();
    }
    /**
     * Reader
     * 
     * @param prepend
     *            constant text to prepend to each read line
     * @param in
     *            the input stream
     * @param out
     *            the output
     */
    public StreamReader(String prepend, InputStream in, PrintStream out) {
        m_pre = prepend;
        m_in = in;
        m_out = out;
        super.setDaemon(true);
        // The prefix, when present, is shown in the thread name.
        super.setName("VR-StreamReader" + ((m_pre != null) ? "(" + m_pre + ")" : ""));
        super.start();
    }

    @Override
    public void run() {
        try {
            // Decodes bytes with the platform default charset.
            BufferedReader dis = new BufferedReader(new InputStreamReader(m_in));
            for (String nextLine = null; (nextLine = dis.readLine()) != null;) {
                // With prefix "err", the line "x" prints as "err: x"; without a prefix, the line
                // prints unchanged.
                m_out.println(((m_pre != null) ? m_pre + ": " : "") + nextLine);
            }
        }
        catch (Exception e) {
            // ignore
        }
    }
}
