/*
 * Logs how many milliseconds passed since the previous step and since the first step, using two
 * shared static timestamps; a "flush" step starts a new measurement.
 */
package com.dorrefen.engine;

import android.util.Log;

public class AndroidEngineUtils {
	
	private static  long wholeTime = -1;
	private static  long time = -1;
	
    
    public static void logStep( String step)
    {
    	// Setting time back to -1 makes the branch below treat this call as the first step.
    	if(  step.equals( "flush" ) ) time = -1;
    	
    	if( time == -1 ) {
    		time = System.currentTimeMillis();
    		wholeTime = time;
    		Log.i( AndroidEngineUtils.class.getName(), "performance: start : "+step );
    	} else {
    		Log.i( AndroidEngineUtils.class.getName(), "performance: start : "+step+"<"+(System.currentTimeMillis()-time)+" total "+(System.currentTimeMillis()-wholeTime)+">");
    		time = System.currentTimeMillis();
    	}
    }
}
