package torberel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Logs the output from a stream to the given print stream
 *
 */
public class StreamLogger implements Runnable
{
    private Thread thread;
    // The name (tag) to associate with the log details (logged prefix)
    private String name;
    // The stream to read from
    private InputStream input;
    // The stream to write to
    private PrintStream output;

    /**
     * Create a new stream logger. The reader thread is started immediately.
     * @param name A tag to associate with each item of output
     * @param input The stream to read from 
     * @param output The stream to write to 
     */
    public StreamLogger(String name, InputStream input, PrintStream output)
    {
        this.name = name;
        this.input = input;
        this.output = output;

        // Fields are set before start so the new thread sees them; the tag appears in the thread
        // name only when given.
        this.thread = 
                new Thread(this, 
                           "VR-StreamReader" + 
                           ((name != null)?("("+name+")"):"") );
        thread.start();
    }

    /**
     * Check whether the thread is still running
     * @return true if the thread is still running
     */
    public boolean isAlive()
    {
        // False once the stream ends or a read fails.
        return thread.isAlive();
    }

    /**
     * Thread context - read in data and log it
     */
    public void run() 
    {
        // Any exception stops logging silently; lines already read stay written.
        try
        {
            // Decodes with the platform default charset; the input stream is not closed here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = null;
            
            // While we can read data, log it
            while ((line = reader.readLine()) != null)
            {
                // readLine strips the line break; println adds it back.
                output.println(((name != null)?(name+": "):"") + line);
            }
        }
        catch (Exception e)
        {
        }
    }
}
