package torberel;

// Hands a command string to the main panel when run
class CommandRunnable 
    implements Runnable
{
    private final String command;
    
    CommandRunnable(String command) {
        this.command = command;
    }
    
    public void run() {
        // Boot.mainPanel is read when this runs, not when the runnable is built.
        Boot.mainPanel.runCommand(command);
    }
}
