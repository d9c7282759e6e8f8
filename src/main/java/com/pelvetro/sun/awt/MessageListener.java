/*
 * Declares one callback, onMessage, that receives a message string.
 */
package com.pelvetro.sun.awt;

public interface MessageListener {
	public void onMessage (String msg);
}
