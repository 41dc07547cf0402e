/*
 * Stand-in for the Evernote Android SDK's EvernoteSession (the SDK's sign-in is not served in a
 * form that compiles with this app). It holds one session in memory: authenticate logs in at once,
 * with no OAuth screen, and logOut logs out. The note store is reached through getClientFactory.
 */
package com.evernote.client.android;

import android.content.Context;

public class EvernoteSession {

	public enum EvernoteService {
		SANDBOX, PRODUCTION
	}

	private static EvernoteSession sInstance;

	private boolean mLoggedIn;
	private final ClientFactory mClientFactory = new ClientFactory();

	/** The context may be null: the session keeps nothing of it. */
	public static synchronized EvernoteSession getInstance(Context context, String consumerKey,
			String consumerSecret, EvernoteService service, boolean supportAppLinkedNotebooks) {
		// All arguments are ignored here, whereas the SDK builds its first session from the
		// consumer key, secret and service.
		if (sInstance == null) {
			sInstance = new EvernoteSession();
		}
		return sInstance;
	}

	public void authenticate(Context context) {
		mLoggedIn = true;
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public void logOut(Context context) throws InvalidAuthenticationException {
		if (!mLoggedIn) {
			throw new InvalidAuthenticationException("Tried to call logout with not logged in");
		}
		mLoggedIn = false;
	}

	public ClientFactory getClientFactory() {
		return mClientFactory;
	}
}
