/*
 * Stand-in for the Evernote Android SDK's InvalidAuthenticationException: thrown by the stand-in
 * EvernoteSession when logging out while not logged in.
 */
package com.evernote.client.android;

public class InvalidAuthenticationException extends Exception {

	public InvalidAuthenticationException(String detailMessage) {
		super(detailMessage);
	}
}
