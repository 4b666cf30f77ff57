/*
 * Turns the plain control broadcasts into ControllerEventsListener callbacks. Each accepted intent
 * first sends a touch acknowledgement broadcast, then calls one of onUp, onDown, onBackward,
 * onForward or onTap, chosen by exact action match. A block flag set by the owner drops events
 * entirely.
 */
package com.zalrafen.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ControllersHandlerReceiver extends BroadcastReceiver {
	/**
	 * Set by the constructor; it is public, so it can be swapped later. It is called without a
	 * null check.
	 */
	public ControllerEventsListener mListener;
	private boolean blockEvents = false;
	/**
	 * A single static Intent is reused for every acknowledgement from every instance of this
	 * receiver.
	 */
	public static final Intent touchOK = new Intent(Constants.TOUCH_OK_INTENT);
	
	public ControllersHandlerReceiver(ControllerEventsListener listener) {
		mListener = listener;
	}
	
	public void setBlockEvents(boolean block) {
		blockEvents = block;
	}
	
	public boolean isKeyBlocked(){
		return blockEvents;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// While blocked, nothing runs, not even the touch acknowledgement.
		if(blockEvents)
			return;
		
		// The acknowledgement goes out for any delivered action, including ones that match none of
		// the branches below.
		context.sendBroadcast(touchOK); // send touch ok event
		
		final String intentAction = intent.getAction();
		
		// Only the five plain actions dispatch. The ".sys" variants and other custom actions fall
		// through with no callback.
		if(intentAction.equals(Constants.IN_CUSTOM_INTENT_BUTTOM_UP)) {
			mListener.onUp();
		} else if (intentAction.equals(Constants.IN_CUSTOM_INTENT_BUTTOM_DOWN)){
			mListener.onDown();
		} else if (intentAction.equals(Constants.IN_CUSTOM_INTENT_BOTTOM_BACKWARD )){
			mListener.onBackward();
		} else if (intentAction.equals(Constants.IN_CUSTOM_INTENT_BOTTOM_FORWARD)){
			mListener.onForward();
		} else if(intentAction.equals(Constants.IN_CUSTOM_INTENT_BOTTOM_TAP)){
			mListener.onTap();
		}
	}
}
