/*
 * Measures wall-clock milliseconds since a start mark and logs them under its tag when tag and
 * message are non-null; total restarts the mark so successive calls time consecutive steps, while
 * measure keeps it.
 */
package com.zalrafen.utilities;

import android.util.Log;

public class TimeMeasure{
	private String mTag; 
	private long mStartTime;
	
	public TimeMeasure(String tag){
		mTag=tag;
		reset();
	}
	
	public void reset(){
		mStartTime=System.currentTimeMillis();
	}
	
	public long total(String msg){
		long dt = System.currentTimeMillis() - mStartTime; 
		if(mTag!=null && msg!=null)	
			Log.d(mTag, msg + " : " + dt + " ms");
			
		reset();
		return dt;
	}
	
	public long measure(String msg){
		long dt = System.currentTimeMillis() - mStartTime; 
		if(mTag!=null && msg!=null)	
			Log.d(mTag, msg + " : " + dt + " ms");
			
		return dt;
	}
}
