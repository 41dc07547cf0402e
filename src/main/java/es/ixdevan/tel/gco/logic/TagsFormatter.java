/*
 * Lowercases the text inside angle-bracket tags and leaves the rest alone, so "<B>Hi</B>" becomes
 * "<b>Hi</b>".
 */
package es.ixdevan.tel.gco.logic;

public class TagsFormatter {

	public static String formatTags(final String txt){
		boolean tag_detected = false;
		StringBuilder sb = new StringBuilder(txt);
		char caracter;
		for(int i = 0; i < sb.length(); i++){
			caracter =  sb.charAt(i);
			if(caracter == '<')
				tag_detected = true;
			else if(caracter == '>')
				tag_detected = false;
			// A '<' with no closing '>' lowercases everything after it.
			if(tag_detected)
				sb.setCharAt(i, Character.toLowerCase(caracter));
		}

		return sb.toString();
	}



}
