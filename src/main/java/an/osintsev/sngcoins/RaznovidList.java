/*
 * Holds one variety row parsed from XML; an empty string means the adapter hides that field.
 */
package an.osintsev.sngcoins;

class RaznovidList {
	String namerevers="";
	String nameavers="";
	String vf="";
	String fedorin="";
	String inforevers="";
	String infoavers="";
	String revers="";
	String avers="";
	boolean check=false;

}
