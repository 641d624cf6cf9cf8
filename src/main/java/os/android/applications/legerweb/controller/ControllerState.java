/*
 * Contract for a state object that receives an Android Message and returns a boolean.
 */
package os.android.applications.legerweb.controller;

import android.os.Message;

/**
 * Used to handle the States
 */
public interface ControllerState {
	
	boolean handleMessage(Message message);
	
}
