/*
 * Shows the details of one coin, whose id comes from the intent extra
 * an.osintsev.sngcoins.id_monet. onCreate reads the price settings and starts create_base. In the
 * background it runs fillData, which reads the coin's row into listdata as alternating label and
 * value strings and sets the image names and adres. onPostExecute then loads the pic_revers and
 * pic_avers images from assets, shows the link button only when adres was built, and attaches
 * myAdapter to list listdata. onClick opens adres with ACTION_VIEW.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OldFullMonetActivity extends Activity{
    private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	private final String DB_NAME = "sng.db";
	/**
	 * Base prepended to the row's http column to form adres.
	 */
	private final String http="http://www.coins.example/sng/";
	/**
	 * NAME is replaced in onCreate by the name string resource and used as the column to read the
	 * coin's title from.
	 */
	private String adres="", NAME="name_en";
	String valuedollar="50";
	boolean b_pricerub=false;
	private ListView gridview;
	ImageView imagerevers,imageavers;
	private Button butFull;
	private ArrayList<String> listdata;
	private myAdapter mAdapter;
	private SharedPreferences sp;
	/**
	 * Defaults to -1 when the extra is missing.
	 */
	private int id_monet;
	private  SharedPreferences mSettings;
	private final String APP_PREFERENCES = "mysettings";
	/**
	 * Image names written by fillData on the background thread and read in onPostExecute; null
	 * hides the matching ImageView.
	 */
	String str_revers="",str_avers="";
	private int path=-1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldfullinfo);        
        id_monet=getIntent().getIntExtra("an.osintsev.sngcoins."+"id_monet", -1);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Conversion is on only when the preference is set and the name resource equals name_ru;
        // otherwise catalog prices are shown as stored.
        b_pricerub=(sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false))&&(getResources().getString(R.string.name).equals("name_ru"));
        valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),getString(R.string.kyrs));

        NAME=getResources().getString(R.string.name);
        butFull = (Button)findViewById(R.id.butfull);
        gridview=(ListView)findViewById(R.id.GridMonet);
        imageavers=(ImageView)findViewById(R.id.iconavers);
        imagerevers=(ImageView)findViewById(R.id.iconrevers);
		// The database read runs off the UI thread; all views are filled in onPostExecute once
		// listdata is complete.
		create_base task = new create_base();
		task.execute();
	}
		    
	
/**
 * Runs fillData in the background and builds the screen from its results; AsyncTask runs
 * onPostExecute on the UI thread only after doInBackground returns.
 */
private class create_base extends AsyncTask<Void,Void,Void>{

	@Override
	protected Void doInBackground(Void... params) {

		fillData();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try{
			// Each image is opened from assets as name plus ".gif". Both images share one try, so
			// a failed open shows a toast and skips the rest of the block, including the second
			// image.
			if(str_revers!=null){
				InputStream  stream = getAssets().open(  str_revers+".gif");
				Drawable image =Drawable.createFromStream(stream, null);
				stream.close();
				imagerevers.setVisibility(View.VISIBLE);
				imagerevers.setImageDrawable(image);
				}else{
					imagerevers.setVisibility(View.GONE);
				}
			
				if(str_avers!=null){
					InputStream  stream = getAssets().open(  str_avers+".gif");
					Drawable image =Drawable.createFromStream(stream, null);
					stream.close();
					imageavers.setVisibility(View.VISIBLE);
					imageavers.setImageDrawable(image);
				}else{
					imageavers.setVisibility(View.GONE);
				}
		}catch (final Throwable t) {
			OldFullMonetActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(OldFullMonetActivity.this,getString(R.string.errorimg)+t.toString(), Toast.LENGTH_LONG).show();
				}
			});
			}
		// The link button shows only when fillData built an address.
		butFull.setVisibility(adres.equals("")?View.GONE:View.VISIBLE);
		mAdapter=new myAdapter(OldFullMonetActivity.this);
		gridview.setAdapter(mAdapter);		
	}			

}
	
	/**
	 * Appends a label/value pair for each non-null field of every row matching id_monet, so labels
	 * sit at even positions and values at odd ones. dvor and krauze are also skipped when empty.
	 * It runs on the background thread, so errors are shown through runOnUiThread, and the cursor
	 * and database are closed in finally.
	 */
	private void fillData() {
		listdata = new ArrayList<String>();
		Cursor cursor = null;
		try {
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
			}
			database = dbOpenHelper.openDataBase();
			
	        String query = "select * from monets where _id="+id_monet+" ORDER BY _id ASC";
			cursor = database.rawQuery(query, null);   

	          while (cursor.moveToNext()) {
	              str_revers = cursor.getString(cursor.getColumnIndex("pic_revers"));
	              str_avers=cursor.getString(cursor.getColumnIndex("pic_avers"));
	              String DBstr = cursor.getString(cursor.getColumnIndex(NAME));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.name_monet));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("year"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.year));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("dvor"));
	              if((DBstr!=null)&&(!DBstr.equals(""))){
	              listdata.add(getResources().getString(R.string.dvor));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("tiraz"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.tiraz));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("splav"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.splav));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("massa"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.massa));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("diametr"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.diametr));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("tolshcina"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.tolshcina));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("gurt"));
	              if(DBstr!=null){
	              listdata.add(getResources().getString(R.string.edge));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("krauze"));
	              if((DBstr!=null)&&(!DBstr.equals(""))){
	              listdata.add(getResources().getString(R.string.krauze));
	              listdata.add(DBstr);
	              }
	              
	              DBstr = cursor.getString(cursor.getColumnIndex("price"));
	              // "0" or empty means no catalog price, and no row is shown.
	              if(!DBstr.equals("0")&&!DBstr.equals("")){
	            	  if(!b_pricerub){
	            	  listdata.add(getResources().getString(R.string.pricevf));
	            	  listdata.add(DBstr);
	            	  }else{
	            		  
	            		  // With conversion on, the price is multiplied by the rate and rounded
	            		  // half-up to one decimal: "1.25" at rate "50" gives 62.5.
	            		  float rate=Float.parseFloat(valuedollar);
	    				  String pricer= Float.toString(Float.parseFloat(DBstr)*rate);
	    				  // Building the BigDecimal from the float's string form rounds the
	    				  // decimal text shown, not the float's binary value.
	    				  pricer=""+(new BigDecimal(pricer)).setScale(1, BigDecimal.ROUND_HALF_UP);
	            		  listdata.add(getResources().getString(R.string.pricevfr));
	                	  listdata.add(pricer);
	            	  }
	              }
	              
	              // myprice is shown as stored, with no rate applied.
	              DBstr = cursor.getString(cursor.getColumnIndex("myprice"));
	              if(!DBstr.equals("")){
	            	  listdata.add(getResources().getString(R.string.pricemy));
	            	  listdata.add(DBstr);
	              }
	              
	              // Each row overwrites adres, so the last row read decides the link.
	              DBstr = cursor.getString(cursor.getColumnIndex("http"));
	              if(DBstr!=null){
	            	  adres=http+DBstr;
	              }else{
	            	  adres="";
	              }
	              
	          }
		}
	     catch (final Throwable t) {
	    	 OldFullMonetActivity.this.runOnUiThread(new Runnable() {
	 			public void run() {
	 				Toast.makeText(OldFullMonetActivity.this,getString(R.string.error_iformation)+t.toString(), Toast.LENGTH_LONG).show();
	 			}
	 		});		 
	 	}
		finally{
			if(cursor!=null) cursor.close();
			CloseDB();
		}
		
		
	}
	
	
	/**
	 * Opens adres, made from the http base and the row's http column, in whatever app handles
	 * ACTION_VIEW.
	 */
	public void onClick(View view){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(adres));
		startActivity(intent);
		}	

	 /**
	  * Closes and nulls both, so a repeat call does nothing.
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
	 
	 /**
	  * Shows each listdata entry as its own row, so a label and its value take two consecutive
	  * rows.
	  */
	 public class myAdapter extends BaseAdapter{		
		private LayoutInflater mLayoutInflater;
					
		public myAdapter(Context context){
			
			mLayoutInflater = LayoutInflater.from(context);
				
				}
		public int getCount(){
			return listdata.size();
			}
		
		public Object getItem(int position){
			//Return the position
			return position;
			}
		
		/**
		 * Returns the text at position, while getItem returns only the position.
		 */
		public String getString(int position){
			return listdata.get(position);
			}
		
		public long getItemId(int position){
			return position;
			}
		
		public View getView(int position, View convertView, ViewGroup parent){		
			//Grab the view for the current item or create it
			if (convertView==null){//Is it null?
			convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);//If it is, create a new view
			}
			//Grab the text from the list for this position
			TextView rowText= (TextView)convertView.findViewById(R.id.StrText);
			rowText.setText(listdata.get(position));
			// Even positions (labels) get light gray and odd positions (values) white; position 3
			// gives 3&1=1 and a white row.
			int colorPos = position & 1;
			convertView.setBackgroundColor(colorPos == 1 ? Color.WHITE : Color.LTGRAY);
			return convertView;
			}
		
		}

	 public void ClickClose(View v)
	 {
		 finish();
	 }
}
