/*
 * Java side of a Windows service bridge. It declares native methods to install, uninstall,
 * describe, query and run a service, integer service states for use with svcStatus, and static
 * entry points that start the application in service mode and shut it down.
 */
package torberel;

import com.pelvetro.util.PlatformInfo;

/**
	access to NT service classes
	and API via DLL
*/
public class NT{
	// service status
	public static final int	UNKNOWN		 	=	0;
	public static final int   STOPPED         	=   1;
	public static final int   START_PENDING   	=   2;
	public static final int   STOP_PENDING    	=   3;
	public static final int   RUNNING         	=   4;
	public static final int   CONTINUE_PENDING	=   5;	
	public static final int   PAUSE_PENDING   	=   6;
	public static final int   PAUSED       		=   7;	
	static {	
		// On Windows the native library is loaded once, when the class initialises: the 32-bit
		// library first, then the 64-bit one, and the process exits with -1 if both fail. On other
		// platforms nothing is loaded, so calling any native method throws UnsatisfiedLinkError.
		if(PlatformInfo.isWindows()){
			try{
				System.out.println("Trying to load NT 32-bit DLL...");
				System.loadLibrary("jntsvcv7");
				System.out.println("NT 32-bit DLL loaded");
			}catch(Throwable t){
				t.printStackTrace();
				System.out.println("NT 32-bit DLL load failed, trying 64-bit...");
				try{
					System.loadLibrary("jntsvcv7_64");
				}catch(Throwable t2){
					System.out.println("Unable to load NT DLL, quitting due to error");
					t2.printStackTrace();
					System.exit(-1);
				}
				System.out.println("NT 64-bit DLL loaded");
			}
		
		}
	}
	public static native boolean	installCheck(int inm);
	public static native String 	svcInstall		(String sn, String sdn, String bin, boolean autoStart);
	public static native String   svcUninstall	(String sn);
	public static native boolean	svcSetDescription(String sn, String desc);
	public static native int	     svcStatus		(String sn);
	public static native boolean  svcRun		(String sn);
	public static native void 		println(String s);
	/**
	 * Service mode must be set before Boot.handleArgs runs with the service arguments; the method
	 * always returns null.
	 */
	public static String startService(String args[]){ 
		Boot.setServiceMode(true);
		Boot.handleArgs(args);
		return null;
	}
	/**
	 * Hands shutdown to Boot.exit.
	 */
	public static void stopService(){ Boot.exit(); }
	public static void log(String s){
		System.out.println("jntsvc: " + s);
	}
}
