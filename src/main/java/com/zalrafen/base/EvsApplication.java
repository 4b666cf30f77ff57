/*
 * Application subclass that routes system service lookups through a lazily created EvsContext
 * first. It falls back to the platform lookup when that returns null.
 */
package com.zalrafen.base;

import android.app.Application;

public class EvsApplication extends Application {

	protected EvsContext contextImpl; 
    
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Final, so subclasses keep the EvsContext-first lookup. A null from EvsContext means the
	 * platform service is returned instead.
	 */
	@Override public final Object getSystemService(String name) {
	    Object s = getEvsContext().getSystemService(name);
	    return (s!=null) ? s : super.getSystemService(name);
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one EvsContext; every later call returns
	 * that same instance.
	 */
	public synchronized EvsContext getEvsContext() {
		if(contextImpl==null)
			contextImpl = new EvsContext(this);
		return contextImpl;
	}
}
