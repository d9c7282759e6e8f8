package torberel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Allows scheduling a single test to run.
 */
public class TestSchedule implements Runnable, Test$TestAction
{
   /**
    * Listeners receive these strings as the ActionEvent command of each event this schedule posts.
    */
   static public String CHANGED = "ScheduleChanged";
   static public String STARTED = "ScheduleStarted";
   static public String FINISHED = "ScheduleFinished";
   
   private Vector      m_actionListeners = new Vector();
   
   //backpointer to the test this schedule is attached to
   private TestRunner  m_test = null;
   
   // the interval units - used by TestScheduleDialog
   private String     m_intervalUnits     = ResourceStrings.getString("minutes");
   
   // the current interval in minutes between test runs - used by TestScheduleDialog
   private long       m_interval    = 1;
   
   //a conversion factor for the internal value to milliseconds
   private long       m_intervalMultiplier = 60000;
  
   //an optional array of values that the user can choose from to set the interval
   long[]  m_allowedIntervals = null;
   
   //try to always run the test
   private boolean     m_bContinuous   = false;
   
   //used by TestScheduleDialog to see if this option should be allowed
   boolean m_bAllowContinuous = false;
   
   //just run the test once
   private boolean     m_bRunOnce      = true;
   
   //used by TestScheduleDialog to see if this option should be allowed
   private boolean m_bAllowRunOnce = true;
   
   //sitting with the test running its schedule 
   private boolean     m_bRunning      = false;
   
   /**
    * The new schedule counts as running if the test is already running when it is attached.
    */
   public TestSchedule(TestRunner test)
   {
      this(test, test.isRunning());
   }
   
   /**
    * Registers this schedule with the test so that it receives TEST_END and can start the next
    * run.
    */
   public TestSchedule(TestRunner test, boolean starting)
   {
      m_test = test;
      m_test.addTestAction(this);
      m_bRunning = starting;
   }
   
   final TestRunner getTest()
   {
      return m_test;
   }
   
   public void update(boolean bRunOnce, boolean bContinuous, long inMinutes)
   {
      // Only the run-once flag and the interval are stored; bContinuous is not used here.
      m_bRunOnce = bRunOnce;
      m_interval = inMinutes;
   }
   
   public void setAllowedIntervals(long[] pIntervals)
   {
      m_allowedIntervals = pIntervals;
   }
   
   public void setAllowRunOnce(boolean bAllow)
   {
      m_bAllowRunOnce = bAllow;
      // Run once cannot stay selected once it is disallowed, so the flag is cleared with it.
      if(!bAllow)
         m_bRunOnce = false;
   }
   
   public boolean getAllowContinuous()
   {
      return m_bAllowContinuous;
   }
   
   public void setContinuous(boolean bContinuous)
   {
      m_bContinuous = bContinuous;
   }
   
   public void setAllowContuous(boolean bAllow)
   {
      m_bAllowContinuous = bAllow;
   }
   
   //will use the supplied multiplier to convert from the internal time to milliseconds
   //the string is mostly just for dialogs
   public void setIntervalMultipier(long multiplier, String units)
   {
      m_intervalMultiplier = multiplier;
      m_intervalUnits = units;
   }
   
   //update everything we're storing
   public void setValues(boolean bRunOnce, boolean bContinuous, long inMinutes)
   {
      // CHANGED is sent only when a value actually differs. Repeating calls with the same values
      // stay silent.
      if(m_bRunOnce != bRunOnce) //once-only has preference over repeating/continious and the interval
      {
         m_bRunOnce = bRunOnce;
         m_bContinuous = bContinuous;
         m_interval = inMinutes;
         sendMessage(CHANGED);
      }
      else if(m_bContinuous != bContinuous) //continuous takes prefs over the interval
      {
         m_bRunOnce = bRunOnce;
         m_bContinuous = bContinuous;
         m_interval = inMinutes;
         sendMessage(CHANGED);
      }
      else if(inMinutes != m_interval) //only the interval changed
      {
         m_interval = inMinutes;
         sendMessage(CHANGED);
      }    
   }

   public void addActionListener(ActionListener res)
   {
   	m_actionListeners.addElement(res);
   }
   
   public boolean isRunning()
   {
      return m_bRunning;
   }

   public boolean isContinuous()
   {
      return m_bContinuous;
   }
   
   /**
    * Repeating means neither run once nor continuous.
    */
   public boolean isRepeating()
   {
      if ( !m_bRunOnce && !isContinuous()) 
         return true;
      return false;
   }

   final long[] getAllowedIntervals()
   {
      return m_allowedIntervals;
   }
   
   public boolean getAllowRunOnce()
   {
      return m_bAllowRunOnce;
   }

   public long getInterval()
   {
      return m_interval;
   }
   
   public void start()
   {
      if (isRunning()) return;

		// The flag is set before the test starts, so a TEST_END reported during start already sees
		// a running schedule.
		m_bRunning = true;
		m_test.start();
      sendMessage(STARTED);
   }
   
   public void stop()
   {
		if( ! m_bRunning ) return;
		// The flag is cleared first, so the TEST_END caused by stopping the test does not schedule
		// another pause.
		m_bRunning = false;
      sendMessage(FINISHED);
      if ( !m_test.isRunning() )
         return;

		m_test.stop();
   }

   private boolean shouldRun()
   {
      if( ! m_bRunning )
      {
         return false;
      }
      
      // Both repeating and continuous schedules go on past here; continuous differs only by using
      // an interval of 0.
      if ( m_bRunOnce )
      {
         return false;
      }
      
      return true;
   }


   /*******************************************************
    * When a test run ends, either schedule the next run
    * after a pause or finish the schedule
    *******************************************************/
   public void testAction(String action, TestRunner test)
   {
      // Only the end of a run matters; every other action is ignored.
      if ("TEST_END".equals(action))
      {
         if ( shouldRun() )
         {
            // pause on a separate thread before the next run
   		   new Thread(this, "VR-TestSchedule-pause-" + hashCode()).start();
         }
         else
         {
            m_bRunning = false;
            sendMessage(FINISHED);
         }
      }
   }

   public void run()
   {
      //pause until we should start again - check every 500 ms just to see if 
      //  our run state changed
      postRunPause();
      // The state is checked again after the pause, because stop() or another start may have
      // happened while waiting.
      if ( m_test.isRunning() )
         return;
      if( ! m_bRunning ) 
         return;
		if ( m_bRunOnce )
         return;
      m_test.start();
   }


   private void sendMessage(String message)
   {
      ActionEvent actionEvent = new ActionEvent( this, 0, message,
          System.currentTimeMillis(), 0 );
			
		UiUtil.postAction(m_actionListeners, actionEvent);
   }

   final String getIntervalUnits()
   {
      return m_intervalUnits;
   }
   
   private void postRunPause()
   {
      // A run-once schedule never waits.
      if (m_bRunOnce)
         return;
         
      long startTime = System.currentTimeMillis();
      // An interval of 0, as set for continuous, skips the wait. Polling every 500 ms lets stop()
      // end the wait within about half a second.
      while(System.currentTimeMillis() - startTime < m_interval * m_intervalMultiplier && m_bRunning)
      {
         try
         {
            Thread.sleep(500);
         }
         catch(Exception e){}
      }
   }
   
   public void showDialog()
   {
      TestScheduleDialog tsd = new TestScheduleDialog(this);
      tsd.show();
   }
   
   public JPanel getEditorPane()
   {
   	return new TestScheduleChoosePane(this);
   }
}
