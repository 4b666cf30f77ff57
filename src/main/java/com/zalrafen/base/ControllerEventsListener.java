/*
 * Callback contract for the five control gestures dispatched by ControllersHandlerReceiver.
 */
package com.zalrafen.base;

public interface ControllerEventsListener {

	public void onTap();
	public void onForward();
	public void onBackward();
	public void onDown();
	public void onUp();
}
