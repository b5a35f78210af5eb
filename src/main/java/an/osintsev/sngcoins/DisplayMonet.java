/*
 * Plain holder for one listing's country, user, email, photo, comment, time, price, uid and
 * quality, each starting as empty or zero.
 */
package an.osintsev.sngcoins;

class DisplayMonet {
	String messageCountry="";
	String messageUser = "";
	String messageEmail ="";
	String messageFoto ="";
	String messageComment = "";
	long messageTime = 0;
	float messagePrice = 0;
	String messageUid ="";
	int quality=0;
}
