/*
 * Stand-in for the Evernote Android SDK's ClientFactory: hands out the one in-memory note store
 * of the stand-in session.
 */
package com.evernote.client.android;

import com.evernote.thrift.transport.TTransportException;

public class ClientFactory {

	private final AsyncNoteStoreClient mNoteStore = new AsyncNoteStoreClient();

	public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
		// Every call returns the same store here, whereas the SDK builds a new client on each
		// call.
		return mNoteStore;
	}
}
