/*
 * Splits bytes written to System.out or System.err into lines, hands each completed line to its
 * Console, and by default also prints it to the stream it replaced. Each byte becomes one char, so
 * a multi-byte character arrives as several chars.
 */
package com.pelvetro.util;

import java.io.OutputStream;
import java.io.PrintStream;

public class ConsoleOutputStream extends OutputStream
{
   public ConsoleOutputStream(Console c, PrintStream ps)
   {
        m_console = c;
        m_prevout = ps;
    }

    public void prev(String s)
   {
        m_prevout.println(s);
    }

    public void setForward(boolean b)
   {
        m_bForward = b;
    }

    public synchronized void write(int nbyte)
   {
        // Either terminator ends a line, except a line feed when the last terminator seen was a
        // carriage return. So "\r\n" ends one line, while "\n\n" ends two, the second empty.
        int n = nbyte & 0xff;

        if (n == '\r' || n == '\n')
      {
            // m_prev condition takes care of '\r\n' sequences
            if (n == '\r' || m_prev != '\r')
         {
                String s = m_sb.toString();

                if (m_bForward)
                    m_prevout.println(s);

                m_console.println(this, s);
                m_sb.setLength(0);
            }

            m_prev = n;
        }
      else
         m_sb.append((char) n);
    }

    private Console       m_console;
    private PrintStream   m_prevout;
    /**
     * Forwarding stays on until Console.setFowarding turns it off.
     */
    private boolean       m_bForward = true;
    private StringBuffer  m_sb = new StringBuffer();
    private int           m_prev;
}
