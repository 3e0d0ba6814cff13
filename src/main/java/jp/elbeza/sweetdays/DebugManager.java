/*
 * Static logging helpers that write a tagged message together with the caller's class, method,
 * file and line, read from the current thread's stack trace. printLog passes through
 * recursiveLogD, which splits long text into MESSAGE_MAX_LENGTH pieces. The warning, error,
 * stack-trace and toast helpers write straight to android.util.Log or Toast. Each output path is
 * gated on the constant _DEBUG, which is true, and methods called without a tag use filter.
 */
package jp.elbeza.sweetdays;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class DebugManager {
	/**
	 * Longest piece recursiveLogD writes in one Log.d call.
	 */
	private static final int MESSAGE_MAX_LENGTH = 3000;
	/**
	 * Formats as message, newline, tab, then "at class.method(file:line)".
	 */
	private static final String LOG_PATTERN = "%s \n\tat %s.%s(%s:%d)";

	public static final boolean _DEBUG = true;
	public static final boolean _DEBUG_CONNECTION_DETAIL = false;
	/**
	 * Default tag for the overloads that take no tag.
	 */
	private static final String filter = "VITAMIN";

	/** Logs the current memory usage */
	public static void printMemoryStatus( Context context ) {
		final ActivityManager thisActMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, while the Runtime figures are bytes shown in kilobytes.
		int memconf = thisActMgr.getMemoryClass();
		long maxmem = Runtime.getRuntime().maxMemory();
		long totalmem = Runtime.getRuntime().totalMemory();
		long freemem = Runtime.getRuntime().freeMemory();

		// Example: total 52428800 and free 10485760 give 51200K(HEAP), 10240K(FREE) and
		// 40960K(ALLOC). Because this goes through printLog, the location logged is this method,
		// not its caller.
		String str = "GC_STATUS:" + memconf + "(LIMIT):"+ maxmem/1024 + "K(MAX):"+ totalmem/1024 + "K(HEAP):"
				+ freemem/1024 + "K(FREE) : " + (totalmem-freemem)/1024 + "K(ALLOC)";
		printLog(str);
	}

	/** Logs a debug message together with the caller's location */
	public static void printLog(String str) {
		// Frame 3 is taken as the method that called printLog. Calling printLog through another
		// helper shifts this, so the location shown becomes the helper.
		String className = Thread.currentThread().getStackTrace()[3].getClassName();
		String fileName = Thread.currentThread().getStackTrace()[3].getFileName();
		recursiveLogD( str, className,
				Thread.currentThread().getStackTrace()[3].getMethodName(),
                fileName, Thread.currentThread().getStackTrace()[3].getLineNumber());
	}

    public static void printLog(String tag, String str) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[3].getFileName();
        recursiveLogD( tag, str, className,
                Thread.currentThread().getStackTrace()[3].getMethodName(),
                fileName, Thread.currentThread().getStackTrace()[3].getLineNumber() );
    }

	/** Logs a warning together with the caller's location */
	public static void printWarning(String str) {
        // Writes "message @ [Class$method():line]" without the file name.
        if ( _DEBUG )
        {
    		Log.w(filter, str+" @ ["+ Thread.currentThread().getStackTrace()[3].getClassName() + "$"
    				+ Thread.currentThread().getStackTrace()[3].getMethodName() + "():"
    				+ Thread.currentThread().getStackTrace()[3].getLineNumber() + "]");
        }
	}
    public static void printWarning(String tag, String str) {
        if ( _DEBUG )
        {
            Log.w(tag, str+" @ [" + Thread.currentThread().getStackTrace()[3].getClassName() + "$"
                    + Thread.currentThread().getStackTrace()[3].getMethodName() + "():"
                    + Thread.currentThread().getStackTrace()[3].getLineNumber() + "]");
        }
    }
	public static void printError(String str) {
		if ( _DEBUG )
			Log.e(filter, "**ERROR** : "+str);
	}
    public static void printError(String tag, String str) {
        if ( _DEBUG )
            Log.e(tag, "**ERROR** : "+str);
    }

	/**
	 * Passing the exception makes Log.e append its stack trace.
	 */
	public static void printError(String str, Exception e) {
		if ( _DEBUG )
		{
			Log.e( filter, "**ERROR** : "+str, e);
		}
	}
    public static void printError(String tag, String str, Exception e) {
        if ( _DEBUG )
        {
            Log.e( tag, "**ERROR** : "+str, e);
        }
    }

    public static String printStackTrace(Exception e) {
        return printStackTrace(e.getStackTrace());
    }
    public static String printStackTrace(String tag, Exception e) {
        return printStackTrace(tag, e.getStackTrace());
    }
	public static String printStackTrace(StackTraceElement[] te) {
        return printStackTrace(filter, te);
    }
    public static String printStackTrace(String tag, StackTraceElement[] te) {
        return printStackTrace(tag, te, false);
    }
    /**
     * isAlwaysDebug forces output even when _DEBUG is off. Each frame goes on its own line under a
     * "**STACK TRACE **" header.
     */
    public static String printStackTrace(String tag, StackTraceElement[] te, boolean isAlwaysDebug) {
        String errorLog = "";
        if(isAlwaysDebug || _DEBUG)
        {
            StringBuffer stb = new StringBuffer();
            for(int i=0; i<te.length; i++)
            {
                stb.append(te[i].toString()+"\n");
            }
            errorLog = "**STACK TRACE **\n"+stb.toString();
            Log.e(tag, errorLog);
        }
        // Returns the same text that was logged, or "" when nothing was logged.
        return errorLog;
    }

	/** Shows a long toast */
	public static void toast(Context context, String str){
        if ( _DEBUG )
        {
    		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
	}
	/** Shows and logs the caller's location as a developer notice */
	public static void toastDeveloperMsg(Context context){
	    // Captured in this method, so index 3 is this method's caller, at the same depth printLog
	    // uses.
	    StackTraceElement[] te = Thread.currentThread().getStackTrace();
        if ( _DEBUG )
        {
        	String toast_str = "NEED DEV --> ["+ te[3].getClassName()+"$"+ te[3].getMethodName()+"():"+
    				        te[3].getLineNumber()+"]";
        	toast(context, toast_str);
            printError(toast_str);
        }
	}

	public static void init(){
	}

	// long messages are split into chunks of MESSAGE_MAX_LENGTH characters
	private static void recursiveLogD(String tag, String msg,
							   String className, String methodName,
							   String fileName, int lineNumber) {
		if(_DEBUG) {
			// Empty or null messages produce no output.
			if(TextUtils.isEmpty(msg)) return;
			if(TextUtils.isEmpty(tag)) {
				tag = filter;
			}
			int msgLength = msg.length();
			// Example: 7000 characters log as 3000 under the given tag, then 3000 and 1000 under
			// "--- more ---". Every piece repeats the same caller location.
			if (msgLength > MESSAGE_MAX_LENGTH) {
				String output = TextUtils.substring(msg, 0, MESSAGE_MAX_LENGTH);
				Log.d(tag, String.format(Locale.getDefault(), LOG_PATTERN, output, className, methodName, fileName, lineNumber));
				recursiveLogD("--- more ---", TextUtils.substring(msg, MESSAGE_MAX_LENGTH, msgLength), className, methodName, fileName, lineNumber);
			} else {
				Log.d(tag, String.format(Locale.getDefault(), LOG_PATTERN, msg, className, methodName, fileName, lineNumber));
			}
		}
	}

	/**
	 * A null tag falls back to filter in the method above.
	 */
	private static void recursiveLogD(String msg,
									  String className, String methodName,
									  String fileName, int lineNumber) {
		recursiveLogD(null, msg, className, methodName, fileName, lineNumber);
	}

	public static void printErrorWithTopOfStackTrace( String str, Exception e ) {
		if ( _DEBUG )
		{
            // The tag-taking overload checks _DEBUG again itself.
            printErrorWithTopOfStackTrace( filter, str, e );
		}
	}

    public static void printErrorWithTopOfStackTrace( String tag, String str, Exception e ) {
        if ( _DEBUG )
        {
            // Frame 0 of the exception's own trace is where it was created, so e must carry at
            // least one frame.
            StringBuffer stb = new StringBuffer();
            stb.append("[");
            stb.append(e.getStackTrace()[0].getClassName()).append("$");
            stb.append(e.getStackTrace()[0].getMethodName()).append("():");
            stb.append(e.getStackTrace()[0].getLineNumber()).append("]");
            Log.e( tag, "**ERROR** : "+str + " @ " + stb.toString() );
        }
    }

    ///////////////////////////////////////////////////// for connection and sync detail debug
    public static void printLogConnectionDetail(String str) {
    }
    /**
     * Both connection-detail overloads return without writing anything.
     */
    public static void printLogConnectionDetail(String tag, String str) {
    }

}
