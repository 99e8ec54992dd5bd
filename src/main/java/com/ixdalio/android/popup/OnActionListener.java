package com.ixdalio.android.popup;

/**
 * Declare listener for actions to be taken
 */
public interface OnActionListener {
	/**
	 * To implement to be notified when the configured action should be executed
	 */
	public void onAction();
}
