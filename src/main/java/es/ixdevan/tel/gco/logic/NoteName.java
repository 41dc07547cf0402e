/*
 * Builds a note name by appending index i to the title, optionally zero-padded to the digit count
 * of iNumber, the total number of notes.
 */
package es.ixdevan.tel.gco.logic;

public class NoteName {

	public static String setNoteName(int iNumber, int i, String title, boolean paddingPref){
		
		String returnString;
		
		if (paddingPref) {
			
			String numero;
			
			// unitats: sense farciment
			if ( iNumber < 10){
				numero = String.valueOf(i);
			}
			
			// decenes: rellenam amb un 0
			else if ((iNumber >= 10)&&(iNumber < 100)){
				if (i < 10 ) numero = "0" + i;
				else numero = String.valueOf(i);
			}
			
			// centenes: rellenam amb fins a dos 0
			else{
				// Padding stops at three digits, even when iNumber is 1000 or more. With iNumber
				// 250, i = 7 gives "07" and then "007", and i = 42 gives "042".
				if (i < 100 ) numero = "0" + i;
				else numero = String.valueOf(i);
				if (i < 10 ) numero = "0" + numero;
			}
			returnString = title + numero;
		}
		else
			returnString = title + i;
		
		return returnString;
	
	}
}
