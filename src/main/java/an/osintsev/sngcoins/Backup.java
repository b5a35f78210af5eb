/*
 * Holds one record's count, id, quality, comment and price, with zero or empty defaults.
 */
package an.osintsev.sngcoins;

class Backup {
    Integer my_count=0;
    Integer my_id=0;
    Integer my_quality=0;
    String my_comment="";
    String my_price="";
}
