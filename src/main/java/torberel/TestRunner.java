/*
 * Runs a test on its own thread and reports its lifecycle to registered listeners as string
 * events. start launches a thread that enters run, which calls startTest, then clears the thread
 * reference and sends END; isRunning only checks that reference. stop asks the subclass to finish
 * through stopTest, waits up to five seconds and then stops the thread forcibly, sending STOPPING
 * before and STOPPED after.
 */
package torberel;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class TestRunner implements Runnable
{
    private static final long TIMEOUT_MS = 5000;
    private static final long POLL_INTERVAL_MS = 500;

    public static final String START_EVENT = "TEST_START";
    public static final String UPDATE_EVENT = "TEST_UPDATE";
    public static final String END_EVENT = "TEST_END";
    public static final String STOPPED_EVENT = "TEST_STOPPED";
    public static final String STOPPING_EVENT = "TEST_STOPPING";

    private Vector actionListeners=new Vector();
    
    private TestSchedule schedule=new TestSchedule(this);
    
    private Thread testThread=null;
    
    public String start() {
        if (isRunning()) {
            return null;
        }
        
        testThread=new Thread(this, "VR-Test-"+getTestName()+"-"+hashCode());
        testThread.start();
        
        return null;
    }
    
    public String stop() {
        if (!isRunning()) {
            return null;
        }
        
        notifyTestActions(STOPPING_EVENT);
        
        stopTest();
        
        long timeStartedTermination = System.currentTimeMillis();
        // Polls every 200 ms until run clears testThread or TIMEOUT_MS has passed since stopTest
        // was called.
        while ( isRunning() && (System.currentTimeMillis() - timeStartedTermination < TIMEOUT_MS))
        {
        	try {
				Thread.sleep(200L);
			} catch (Exception e) {
			}
        }
        
        if ( isRunning() )
        {
        	// Falls back to Thread.stop when the subclass did not finish within the timeout;
        	// exceptions from it are ignored.
        	forceStop();
        }
        notifyTestActions(STOPPED_EVENT);
        return null;
    }

    private void forceStop()
	{
        try
		{
			testThread.stop();
		}
		catch(Exception e)
		{
		}
	}

	public boolean isStatic() {
        return false;
    }
    
    public boolean useListItemNameOnly() {
        return false;
    }
    
    public String getError() {
        return "";
    }

    public boolean isError()
    {
        return false;
    }        
    
    public TestSchedule getSchedule() {
        return schedule;
    }

    public boolean isRunning(){
    	if ( testThread != null )
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    protected abstract void stopTest();
    protected abstract void startTest();
    
    /**
     * @return the list item representing this test
     */
    public abstract Object getListItem();
    
    public abstract TestConfig getTestConfig();
    
    public abstract String getTestName();

    public abstract int getPercentComplete();
    public abstract void setPercentComplete(int newPercentComplete);
    
    public abstract String toString(boolean html);

    public void run() {
        // Does nothing unless called on the thread created by start, so a direct call to run
        // cannot execute the test.
        if (Thread.currentThread()==testThread) {
            try {
            	setPercentComplete(0);
                notifyTestActions(START_EVENT);
                
				// Blocks until the test ends; progress is set to 100 only when it returns without
				// an exception.
				startTest();
                setPercentComplete(100);
                
                if( isError() ) {
                    JOptionPane.showMessageDialog(Boot.mainPanel(), getError()+"", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (Exception e) {
                System.out.println("Exception in test '"+getTestName()+"', testing stopped");
                e.printStackTrace();
            }
            finally {
                // Cleared before END is sent, so listeners already see isRunning as false; on
                // error the schedule is stopped as well.
                testThread=null;
    
                notifyTestActions(END_EVENT);
                
                if( isError() )
                {
                    getSchedule().stop();
                }
            }
        }
    }
    
    Thread messageThread=null;
    public synchronized void startMessagingThread( )
    {
    		// Starts the messaging thread at most once per instance, since messageThread is never
    		// reset.
    		if ( null == messageThread )
    		{
    			TestClosure closure = new TestClosure( this );
    			messageThread = new Thread( closure, "VR-Test-MessagingUpdate-" + hashCode() );
    			messageThread.start();
    		}
    }
    
    public void removeTestAction(Test$TestAction ta) {
        actionListeners.remove(ta);
    }
    public void addTestAction(Test$TestAction ta) {
        actionListeners.add(ta);
    }

    final void notifyTestActions(String what) {
        Enumeration enm=actionListeners.elements();
        
        while (enm.hasMoreElements()) {
            Test$TestAction ta=(Test$TestAction) enm.nextElement();
            
            // Each listener's exception is printed and swallowed so the remaining listeners are
            // still notified.
            try {
                ta.testAction(what, this);
            } catch (Exception e) {
                System.out.println("Test-notifyListeners:");
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public String toString() {
        // Requires getListItem to return a String, otherwise the cast throws ClassCastException.
        return (String)getListItem();
    }
}
