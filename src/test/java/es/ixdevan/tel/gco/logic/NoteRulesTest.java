/*
 * Pins down two pure helpers: NoteName's zero padding of note numbers, and TagsFormatter's
 * lowercasing of markup.
 */
package es.ixdevan.tel.gco.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that note titles and bodies rest on. */
public class NoteRulesTest {

	@Test
	public void paddingFollowsTheDigitsOfTheNumberOfNotes() {
		// The width comes from the digit count of the total. A total of 9 gives width 1, 50 gives
		// width 2, and 150 gives width 3, so note 7 of 150 becomes Exam007. When padding is off,
		// the number stays bare.
		assertEquals("Exam7", NoteName.setNoteName(9, 7, "Exam", true));
		assertEquals("Exam07", NoteName.setNoteName(50, 7, "Exam", true));
		assertEquals("Exam50", NoteName.setNoteName(50, 50, "Exam", true));
		assertEquals("Exam007", NoteName.setNoteName(150, 7, "Exam", true));
		assertEquals("Exam042", NoteName.setNoteName(150, 42, "Exam", true));
		assertEquals("Exam150", NoteName.setNoteName(150, 150, "Exam", true));
		assertEquals("Exam7", NoteName.setNoteName(150, 7, "Exam", false));
	}

	@Test
	public void onlyTagsAreLowercased() {
		// Everything inside a tag is lowercased, attribute values included (X becomes x). Text
		// between tags keeps its case.
		assertEquals("<b>Bold</b> <a href=\"x\">Link</a>",
				TagsFormatter.formatTags("<B>Bold</B> <A HREF=\"X\">Link</A>"));
		// A tag that never closes is lowercased from the < to the end of the string, while the
		// text before it is left as it is.
		assertEquals("Text <br to the end", TagsFormatter.formatTags("Text <BR TO THE END"));
	}
}
