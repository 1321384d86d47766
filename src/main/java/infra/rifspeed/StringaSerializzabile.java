/*
 * Wraps one string for Java serialization; the no-argument constructor sets it empty.
 */
package infra.rifspeed;

import java.io.Serializable;

class StringaSerializzabile implements Serializable {
	String stringa;
	
	public StringaSerializzabile(){
		stringa ="";
	}
	
	public StringaSerializzabile(String s){
		stringa=s;
	}
}
