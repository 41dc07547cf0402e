/*
 * Stand-in for Evernote's note store server, under the Evernote Android SDK's client name. It
 * keeps notebooks and notes in memory, gives each a guid, and refuses what Evernote refuses here:
 * a second notebook of the same name, a note for a notebook it does not hold, and a note title
 * outside the EDAM limits.
 */
package com.evernote.client.android;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.limits.Constants;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.TException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AsyncNoteStoreClient {

	private final List<Notebook> mNotebooks = new ArrayList<Notebook>();
	private final List<Note> mNotes = new ArrayList<Note>();

	public synchronized List<Notebook> listNotebooks()
			throws EDAMUserException, EDAMSystemException, TException {
		List<Notebook> copies = new ArrayList<Notebook>();
		for (Notebook notebook : mNotebooks) {
			copies.add(notebook.deepCopy());
		}
		return copies;
	}

	public synchronized Notebook createNotebook(Notebook notebook)
			throws EDAMUserException, EDAMSystemException, TException {
		for (Notebook existing : mNotebooks) {
			if (existing.getName().equals(notebook.getName())) {
				EDAMUserException e = new EDAMUserException(EDAMErrorCode.DATA_CONFLICT);
				e.setParameter("Notebook.name");
				throw e;
			}
		}
		Notebook created = notebook.deepCopy();
		created.setGuid(UUID.randomUUID().toString());
		mNotebooks.add(created);
		return created.deepCopy();
	}

	public synchronized Note createNote(Note note) throws EDAMUserException,
			EDAMSystemException, EDAMNotFoundException, TException {
		String title = note.getTitle();
		if (title == null || title.length() < Constants.EDAM_NOTE_TITLE_LEN_MIN
				|| title.length() > Constants.EDAM_NOTE_TITLE_LEN_MAX
				|| !title.matches(Constants.EDAM_NOTE_TITLE_REGEX)) {
			EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
			e.setParameter("Note.title");
			throw e;
		}
		// A note without a notebook guid fails here, whereas Evernote puts it in the default
		// notebook.
		if (find(note.getNotebookGuid()) == null) {
			EDAMNotFoundException e = new EDAMNotFoundException();
			e.setIdentifier("Note.notebookGuid");
			e.setKey(note.getNotebookGuid());
			throw e;
		}
		Note created = note.deepCopy();
		created.setGuid(UUID.randomUUID().toString());
		mNotes.add(created);
		return created.deepCopy();
	}

	/** The notes of the filter's notebook, from offset, at most maxNotes. */
	public synchronized NoteList findNotes(NoteFilter filter, int offset, int maxNotes)
			throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		List<Note> found = new ArrayList<Note>();
		for (Note note : mNotes) {
			// A filter with no notebook guid matches nothing here, whereas Evernote then searches
			// every notebook. Words, order and the other filter fields are ignored.
			if (note.getNotebookGuid().equals(filter.getNotebookGuid())) {
				found.add(note.deepCopy());
			}
		}
		List<Note> page = found.subList(Math.min(offset, found.size()),
				Math.min(offset + maxNotes, found.size()));
		return new NoteList(offset, found.size(), new ArrayList<Note>(page));
	}

	private Notebook find(String guid) {
		for (Notebook notebook : mNotebooks) {
			if (notebook.getGuid().equals(guid)) {
				return notebook;
			}
		}
		return null;
	}
}
