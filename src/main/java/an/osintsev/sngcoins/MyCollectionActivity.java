/*
 * Shows a collection summary: per-section counts of owned coins, a total of owned pieces, an
 * estimated collection value and a count of rare pieces. onCreate reads display and section
 * settings from two preference stores. For each enabled section it calls fillstat, appends a text
 * line, and adds the section to the shared where-clause QWhere. fillallmonet, fillprice and
 * fillraritet then each open the database, run one query limited by QWhere, set their TextView and
 * close through CloseDB. They must run after the loop, because QWhere is only complete then.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class MyCollectionActivity extends Activity{
    /**
     * Each fill method creates a new helper and database here, and CloseDB nulls both in its
     * finally block, so no connection stays open between calls.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private final String DB_NAME = "sng.db";
    private TextView nmonet,nprice,rmonet,stat;
    /**
     * Results of the latest fillstat call, read by onCreate right after it; they are not reset
     * between sections, so they carry over from one call to the next.
     */
    int sectionTotal=0,sectionOwned=0,sectionPieces=0;
	/**
	 * b_rar false drops rarity-2 coins from the section counts, b_pricerub converts catalog prices
	 * by the rate in valuedollar, and b_check true lifts the pokaz=1 filter in fillstat.
	 */
	boolean b_rar=true,b_pricerub=false, b_check=false;
	String znak="";
	String  valuedollar="60";
	private String QWhere;
	String text;
	private int path=-1;
	/**
	 * One flag per section; index i is used both as general._id and as the position in the
	 * razdel_general array, so the order must match both.
	 */
	final boolean mBool[] = new boolean[16];
	boolean b_ub=false;
	private SharedPreferences mSettings;
	private static final String APP_PREFERENCES = "mysettings";
    SharedPreferences sp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
        b_check=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK), false);
        
        nmonet = (TextView)findViewById(R.id.textAllMonetColection);
        nprice = (TextView)findViewById(R.id.textAllPrice);
        rmonet = (TextView)findViewById(R.id.textRaritetMonet);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // path selects which ExternalDbOpenHelper constructor each fill method uses: the
        // two-argument form for 0, the form with an extra 0 for anything else.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        // Kept as text and parsed with Float.parseFloat in GetPrice only when b_pricerub is set.
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
		b_ub=sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false);
        // With b_ub set, sections 0, 5, 7 and 13 are off whatever their own preference says; the
        // others keep theirs.
        mBool[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true)&&!b_ub;
        mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
        mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
        mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
        mBool[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
        mBool[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true)&&!b_ub;
        mBool[6]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
        mBool[7]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true)&&!b_ub;
        mBool[8]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
        mBool[9]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
        mBool[10]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
        mBool[11]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
        mBool[12]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
        mBool[13]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true)&&!b_ub;
        mBool[14]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true);
        mBool[15]=sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
        							
		b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
		// The dollar sign is shown only for unconverted prices; converted totals get no sign.
		if(!b_pricerub){znak="$";}else{znak="";}
		
		stat=(TextView)findViewById(R.id.textstat);
		text="\t"+getResources().getString(R.string.fullstat)+":\n\n";		
		
        
		// The -1 term gives the OR chain a first member, so each enabled section can append " or
		// ..." and the clause stays valid with no section enabled, when it is just
		// (general._id=-1).
		QWhere="(general._id=-1";
		
        for (int i=0;i<16;i++)
        {
        	if (mBool[i]){
        		QWhere=QWhere+" or ";
                QWhere=QWhere+"general._id="+Integer.toString(i);
                // fillstat writes sectionTotal, sectionPieces and sectionOwned as fields, so it must
                // run before they are read on the next line. The line reads "sum of owned (rows
                // owned) / rows listed".
                fillstat(i);
                text=text+"- "+getResources().getStringArray(R.array.razdel_general)[i]+"  "+Integer.toString(sectionPieces)+"("+Integer.toString(sectionOwned)+") / "+Integer.toString(sectionTotal)+"\n";
               
        	}
        }
		QWhere=QWhere+")";
        
        // These three add only their own conditions to QWhere, not the rarity, pokaz or ub filters
        // of fillstat, so their totals can differ from the sum of the section lines.
        fillallmonet();
        fillprice();
        fillraritet();
        stat.setText(text);
    }

	public void onClick(View btn) {
		finish();
	}
	
	/**
	 * Runs two queries for section i with the same optional filters. The first counts every
	 * matching row into sectionTotal. The second sums value and counts rows with value>0 into
	 * sectionPieces and sectionOwned. For example, rows with values 0, 1 and 2 give sectionTotal
	 * 3, sectionPieces 3 and sectionOwned 2. On an error it shows a toast.
	 */
	private void fillstat(int i) {
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			}
		database = dbOpenHelper.openDataBase();
		final String checkB=(!b_check)?" and pokaz=1 ":"";
		final String RQuery = (!b_rar) ? " and (monets.raritet!=2) " : "";
		final String UBQuery = (b_ub) ? " and (subgeneral.ub=1) " : "";
		String query = "select count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(i)+RQuery+checkB+UBQuery;
		Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
        sectionTotal=cursor.getInt(0);  
		}
        cursor.close();
        // Only rows with value>0 are counted here.
        query = "select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="+Integer.toString(i)+" and monets.value>0"+RQuery+checkB+UBQuery;
		cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
        	sectionPieces=cursor.getInt(0);
        	sectionOwned=cursor.getInt(1);
		}
        cursor.close();
		}
     catch (Throwable t) {
    	 Toast.makeText(this,getString(R.string.error_iformation) + t.toString(), Toast.LENGTH_LONG).show();
	}
		finally{			
			CloseDB();
		}
		
	}
	/**
	 * Writes the summed value (pieces) and the count of rows with value>0 across all enabled
	 * sections into nmonet as "pieces(rows)".
	 */
	private void fillallmonet() {
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			}
		database = dbOpenHelper.openDataBase();
		String query = "select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+QWhere+" and monets.value>0";
		int ownedPieces=0,ownedCount=0;
		Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
        ownedPieces=cursor.getInt(0);
        ownedCount=cursor.getInt(1);
		}
        cursor.close();
        nmonet.setText(getResources().getString(R.string.monetoncollection)+": "+Integer.toString(ownedPieces)+"("+Integer.toString(ownedCount)+")");
		}
     catch (Throwable t) {
    	 Toast.makeText(this,getString(R.string.error_iformation) + t.toString(), Toast.LENGTH_LONG).show();
	}
		finally{
			CloseDB();
		}
		
	}	

	/**
	 * Sums value over rarity-2 rows in the enabled sections whose quality is not 8, and hides
	 * rmonet when the sum is 0.
	 */
	private void fillraritet() {
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			}
		database = dbOpenHelper.openDataBase();
		String query = "select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+QWhere+" and monets.raritet=2 and monets.quality!=8";
		int k=0;
		
		Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
        k=cursor.getInt(0);
        
		}
        cursor.close();
        rmonet.setText(getResources().getString(R.string.monetrar)+": "+Integer.toString(k));
        if(k==0){rmonet.setVisibility(View.GONE);}else{rmonet.setVisibility(View.VISIBLE);}
		}
     catch (Throwable t) {
    	 Toast.makeText(this,getString(R.string.error_iformation) + t.toString(), Toast.LENGTH_LONG).show();
	}
		finally{
			CloseDB();
		}
		
	}	
	
	/**
	 * Estimates the value of owned rows with rarity below 2. A non-empty myprice is multiplied by
	 * value with no rate: "10" with value 2 adds 20. Otherwise a catalog price of "0" is skipped
	 * and GetPrice gives the unit price. So "2.5" with value 3 and rate "60" under b_pricerub adds
	 * 450, shown as 450.00 followed by znak.
	 */
	private void fillprice() {
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			}
		database = dbOpenHelper.openDataBase();
		double price=0, totalPrice=0;
		String query = "select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where "+QWhere+"and monets.raritet<2 and monets.value>0";
		Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
        
        	int value=cursor.getInt(2);
        	String pricefloat=cursor.getString(1);
        	int id_quality=cursor.getInt(4);
        	String myPrice=cursor.getString(6);
        	// An empty myprice falls back to the catalog price column.
        	if(myPrice.equals(""))
        	{
        		if(pricefloat.equals("0")){continue;}
            	price=Float.parseFloat(GetPrice(pricefloat,id_quality))*value;
        	}else{
        		price=value*(Float.parseFloat(myPrice));
        	}
        	totalPrice=totalPrice+price;
		}
        cursor.close();
        // BigDecimal of the double keeps its exact binary value, and setScale rounds that half-up
        // to two decimals.
        nprice.setText(getResources().getString(R.string.statprice)+": "+(new BigDecimal(totalPrice)).setScale(2, BigDecimal.ROUND_HALF_UP)+" "+znak);
      }
		catch (Throwable t) {
			Toast.makeText(this,getString(R.string.error_iformation) + t.toString(), Toast.LENGTH_LONG).show();
		}
		finally{
			CloseDB();	
					
		}
	}
/**
 * Returns "0" for an empty price and for quality 9. Otherwise it returns the price, times the
 * rate when b_pricerub is set: "2.5" at rate "60" gives "150.0".
 */
private String GetPrice(String pricefloat, int id_quality) {
		if(pricefloat.equals("")){return "0";}
		float rate=1;
		if(b_pricerub){ rate=Float.parseFloat(valuedollar);}
	

	  if(id_quality==9){pricefloat="0";}else{pricefloat=Float.toString(Float.parseFloat(pricefloat)*rate);}
		return pricefloat ;
	}
	
	 /**
	  * Closes and nulls both the database and the helper, so a repeat call, such as from onDestroy
	  * after a fill method's finally block, does nothing.
	  */
	 public void CloseDB(){  
 	    if(database!=null){
 	    	database.close();
 	    	database= null;
 	   } 
 	   if(dbOpenHelper!=null) {
 		  dbOpenHelper.close();
 		   dbOpenHelper= null;
 	   }
 }
	 @Override
	 protected void onDestroy() {
		 CloseDB();
		 super.onDestroy();
	 }	
	
}
