/*
 * Shows the coins picked out by an SQL clause from the launching intent as a scrollable list, and
 * lets the user change each coin's count, quality, comment and own price in the local SQLite
 * database. onCreate reads preferences and starts create_base. On a worker thread, create_base
 * counts and loads the matching rows into parallel lists indexed by list position, and myAdapter
 * renders those lists. Edits go to child activities with the row position as request code and
 * return through onActivityResult. There the in-memory list is updated first, then an update*_base
 * task persists it and refreshes the adapter. Have/want/buy markers come from three chained cloud
 * calls, and the list can be exported to an .xls document.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Index i of every row list below describes the same coin, so any code that adds or changes rows
 * must touch all lists together. The database and dbOpenHelper fields are reopened by each access
 * method and cleared by CloseDB, so they hold a connection only for the length of one call.
 */
public class SearchActivity extends AppCompatActivity
{
	/**
	 * Total from the count query run by fillcount, shown in the title. It is computed apart from
	 * the row lists rather than read from their size.
	 */
	int ncount;
	int TypeSortMoney;
	/**
	 * Appended verbatim to both nQuery and the R.string.Query text, so it must be a fragment that
	 * is valid after the joins, such as a WHERE or ORDER BY clause.
	 */
	String sql_query;
	//admission
	private SharedPreferences mSettings;
	private final String DB_NAME="sng.db";
	/**
	 * Preference key for the stored boolean that, when true, sets both mozg and mega_mozg at
	 * start.
	 */
	private final String APP_PREFERENCES_TYPEMOZG="typemozg";
	//settings file; Excel (.xls) export keys
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_EXCELQUALITY = "excelquality";
	private final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
	private final String APP_PREFERENCES_EXCELYEAR = "excelyear";
	private final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
	private final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";

	/**
	 * Counting twin of the row query. Because sql_query is appended to it unchanged, the same
	 * filter can refer to columns of monets, subgeneral and general.
	 */
	final String nQuery = "select count(*) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id";

	private SQLiteDatabase database;
	/**
	 * Replaced with a new helper by every database method, using the constructor chosen by path.
	 */
	private ExternalDbOpenHelper dbOpenHelper;
	
	/**
	 * idlist holds monets._id for each row. Updates address the database by it, and the marker
	 * lists are matched against it.
	 */
	private ArrayList<Integer> idlist, id_subgenerallist, id_generallist;
	/**
	 * nnmonet is the coin count from the value column. nquality is a quality code: 1 to 9 map to
	 * grade icons and export labels, 9 is treated as a copy when prices are built, and any other
	 * value shows the q_zero icon.
	 */
	private ArrayList<Integer> nnmonet,nquality;
	private ArrayList<String> namelist;
	/**
	 * Each entry is sub_name, followed by a space and dvor when dvor is not null.
	 */
	private ArrayList<String> dvor;
	private ArrayList<String> year;
	private ArrayList<String> price;

	/**
	 * s_comment entries may be null. s_myprice and s_auk never are, because fillData stores "" in
	 * place of null, and the equals("") checks elsewhere depend on that.
	 */
	private ArrayList<String> s_comment;
	private ArrayList<String> s_myprice;
	private ArrayList<String> s_auk;
	private ArrayList<String> s_pic_revers;

	/**
	 * Chooses the price display and the image background in getView: value 1, value 2, or anything
	 * else.
	 */
	private ArrayList<Integer> raritet;
	private myAdapter mAdapter;
	private ListView gridview;
	SharedPreferences sp;

	/**
	 * All of these are set in onCreate. mozg gates the edits and the export and can be recomputed
	 * later, while mega_mozg keeps the stored preference value and decides whether the banner
	 * loads.
	 */
	boolean showdollar=true,showprice=true,mozg=false,mega_mozg=false,
			b_quality=true,b_comment=true,b_pricerub=false,b_priceedite=true,b_typelist=true;
	/**
	 * "$" when b_pricerub is false, otherwise empty.
	 */
	String znak="";
	private FirebaseAuth mAuth;
	
	/**
	 * Multiplier applied to catalog prices when b_pricerub is true. It is parsed with
	 * Float.parseFloat on every conversion, so it must hold a decimal string that method accepts.
	 */
	String valuedollar="33";
	/**
	 * Column name read for the coin name. onCreate replaces it with the value of R.string.name.
	 */
	private String NAME="name_en";
	/**
	 * A value of 0 selects the two-argument ExternalDbOpenHelper constructor. Any other value,
	 * including the default -1, selects the three-argument one.
	 */
	private int path=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		ActionBar actionBar = getSupportActionBar();
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The layout must be set before findViewById looks up the banner here and the list later
		// in create_base.
		setContentView(R.layout.monet);
		NAME=getResources().getString(R.string.name);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		//admission
		mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false);
		mega_mozg=mozg;
		// While the stored flag is off, mozg is still switched on when the saved week-of-year and
		// day-of-month both equal today's values, for example saved 12 and 20 on the 20th day of a
		// month in week 12. mega_mozg keeps the stored value, so the banner still loads on such a
		// day.
		if(!mozg) {
			int mday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
			int mmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
			Calendar cal = Calendar.getInstance();
			int cmonth = cal.get(Calendar.WEEK_OF_YEAR);
			Integer i_cmonth = cmonth;
			int cday = cal.get(Calendar.DAY_OF_MONTH);
			Integer i_cday = cday;
			if (i_cmonth == mmonth) if (i_cday == mday) mozg = true;
		}
		//path
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		//preferens
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		b_typelist=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST),true);
		sql_query=getIntent().getStringExtra("an.osintsev.sngcoins.sql_query");
		// The buy icon shows only when the preference is on, the list layout is chosen, and
		// R.string.name resolves to "name_ru". If any of these fails, getView makes the icon
		// invisible.
		showdollar=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR),true)&&b_typelist&&
				getResources().getString(R.string.name).equals("name_ru");
		showprice=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE),true);
		valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), "33");
		b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY),true);
		b_comment=sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT),true);
		b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB),false);
		// Editing the price also requires the list layout (b_typelist).
		b_priceedite=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE),false)&&b_typelist;
		// Markers are fetched only when this flag and mozg are both true (see UpdateMark).
		b_mark=sp.getBoolean(getString(R.string.APP_PREFERENCES_MARKHAVEWANT),false);
		if(!b_pricerub) znak="$"; else znak="";
		//mark
		try {
			// Any Throwable from Firebase setup is swallowed, which leaves mAuth null.
			mAuth = FirebaseAuth.getInstance();
		}
		catch (Throwable t){}
		// The banner loads only when the stored preference is off. The listener shows the view
		// once an ad loads and hides it on failure, and any Throwable during setup is ignored.
		if(!mega_mozg) {
			//Yandex banner
			try {
				final BannerAdView mAdViewyandex = (BannerAdView) findViewById(R.id.banner_view);

				mAdViewyandex.setAdUnitId(getString(R.string.adYandex));
				mAdViewyandex.setAdSize(getAdSize());
				final AdRequest adRequest = new AdRequest.Builder().build();
				mAdViewyandex.loadAd(adRequest);
				mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
					@Override
					public void onAdLoaded() {
						mAdViewyandex.setVisibility(View.VISIBLE);
					}


					@Override
					public void onAdFailedToLoad(final AdRequestError adRequestError) {
						mAdViewyandex.setVisibility(View.GONE);
					}

					@Override
					public void onAdClicked() {
					}

					@Override
					public void onLeftApplication() {
					}

					@Override
					public void onReturnedToApplication() {
					}

					@Override
					public void onImpression(ImpressionData impressionData) {
					}

				});
			}
			catch (Throwable t){}
		}
		//create
		new create_base().execute();

	}

	/**
	 * Shows a modal progress dialog, fills ncount and the row lists in doInBackground, then
	 * attaches the adapter and requests markers on the UI thread. The adapter is created only
	 * after doInBackground, so it reads lists that fillData has already allocated.
	 */
	private class create_base extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog WaitingDialog;
		@Override
		protected void onPreExecute()
		{
			WaitingDialog = ProgressDialog.show(SearchActivity.this,
					getResources().getString(R.string.searchhead),
					getResources().getString(R.string.createbody), true);
		}
		@Override
		protected void onPostExecute(Void res)
		{
			gridview = (ListView) findViewById(R.id.gvMonet);
			mAdapter = new myAdapter(SearchActivity.this);
			gridview.setAdapter(mAdapter);
			
			// The title is the resfind text followed by the count. For a count of 42 it ends in
			// "42".
			SearchActivity.this.setTitle(getResources().getString(R.string.resfind)+Integer.toString(ncount));
			if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
			// UpdateMark runs after the adapter exists, because its last callback calls
			// notifyData.
			UpdateMark();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			ncount=fillcount();
			fillData();
			return null;
		}
	}

	/**
	 * The null check covers refresh requests that arrive before create_base has created the
	 * adapter.
	 */
	private synchronized void notifyData(){
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sizes an inline banner to the full screen width and up to a fifth of the screen height, in
	 * dp. For example, 1080×2340 px at density 2.75 gives 393 dp of width and 851 dp of height,
	 * and 851 / 5 becomes 170 by integer division.
	 */
	private BannerAdSize getAdSize() {
		// Calculate the width of the ad.
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int adWidthPixels = displayMetrics.widthPixels;
		// Get device height.
		int heightPixels = displayMetrics.heightPixels;
		// Convert pixels to density-independent pixels (dp).
		int heightDp = Math.round(heightPixels / displayMetrics.density);
		int widthDp = Math.round(adWidthPixels / displayMetrics.density);
		// The banner may take up to a fifth of the screen height.
		heightDp = heightDp / 5;
		return BannerAdSize.inlineSize(this, widthDp, heightDp);
	}
		//mark
		boolean b_mark=false;
		/**
		 * Coin ids to mark as have, want and buy. UpdateMark fills them and getView checks
		 * membership with indexOf.
		 */
		private ArrayList<Integer> id_have=new ArrayList<Integer>(),
		                           id_want=new ArrayList<Integer>(),
		                           id_buy=new ArrayList<Integer>();
		/**
		 * Runs three cloud calls in a chain: want, then have, then buy. Each callback starts the
		 * next, and notifyData fires only after the buy stage succeeds. The lists are cleared
		 * first, so calling this again after a detail screen returns RESULT_OK replaces the old
		 * markers. The want stage needs both no error and a non-null list, while the later stages
		 * continue with a null list and add nothing.
		 */
		private void UpdateMark(){
			if(b_mark&&mozg) {
				if(mAuth.getCurrentUser() != null) {
					id_want.clear();
					id_have.clear();
					id_buy.clear();
					Map<String, Object> params = new HashMap<>();
					params.put("id_user", mAuth.getCurrentUser().getUid());
					params.put("max", 199999);
					params.put("min", 99999);
					params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
							DeCode.GetKey(getString(R.string.TrueKey),
									getString(R.string.default_web_client_id).substring(4, 14))));
					ParseCloud
							.callFunctionInBackground(getResources().getString(R.string.GetWantID), params,
									new FunctionCallback<List<ParseObject>>() {
										public void done(List<ParseObject> objects, ParseException e) {
											if (e == null && objects != null) {
												for (ParseObject object : objects) {
													// Server values are shifted down by 100000 and kept
													// only when that coin is in the current result, so
													// 100457 becomes 457 and is kept only if 457 is in
													// idlist.
													int id = object.getInt(getResources().getString(R.string.idMonet)) - 100000;
													if (idlist.contains(id)) id_want.add(id);
												}
												Map<String, Object> params = new HashMap<>();
												params.put("id_user", mAuth.getCurrentUser().getUid());
												params.put("max", 199999);
												params.put("min", 99999);
												params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
														DeCode.GetKey(getString(R.string.TrueKey),
																getString(R.string.default_web_client_id).substring(4, 14))));
												ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetHaveID), params,
														new FunctionCallback<List<ParseObject>>() {
															@Override
															public void done(List<ParseObject> objects, ParseException e) {
																// Unlike the want stage, this stage still goes on to
																// the buy call when objects is null.
																if (e == null) {
																	if (objects != null) {
																		for (ParseObject object : objects) {
																			int id = object.getInt(getResources().getString(R.string.idMonet)) - 100000;
																			if (idlist.contains(id)) id_have.add(id);
																		}

																	}
																	Map<String, Object> params = new HashMap<>();
																	params.put("id_user", mAuth.getCurrentUser().getUid());
																	params.put("max", 199999);
																	params.put("min", 99999);
																	params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),
																			DeCode.GetKey(getString(R.string.TrueKey),
																					getString(R.string.default_web_client_id).substring(4, 14))));
																	ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyID), params,
																			new FunctionCallback<List<ParseObject>>() {
																				public void done(List<ParseObject> objects, ParseException e) {
																					if (e == null) {
																						if (objects != null) {
																							for (ParseObject object : objects) {
																								int id = object.getInt(getResources().getString(R.string.idMonet)) - 100000;
																								if (idlist.contains(id)) id_buy.add(id);
																							}
																						}
																						// The only refresh in the chain. An error at any
																						// stage leaves the lists partly filled and the list
																						// not redrawn.
																						notifyData();
																					}
																				}
																			});
																}
															}
														});
											}
										}
									});
				}
			}
		}
		//Excel (.xls) export menu
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			// Adds the export item handled in onOptionsItemSelected.
			getMenuInflater().inflate(R.menu.csv_menu, menu);
			return true;
		}
			//save in excel
		@Override public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					this.onBackPressed();
					return true;
				case R.id.menucsv:
					if(mozg){
						Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
						// Filter to only show results that can be "opened", such as a
						// file (as opposed to a list of contacts or timezones)
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// Create a file with the requested MIME type.
						intent.setType("application/x-excel");
						Calendar c = Calendar.getInstance();
						// The suggested name is day_month_year.xls. One is added to the month
						// because Calendar.MONTH counts from zero.
						String fileName = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
						fileName+="_"+Integer.toString(c.get(Calendar.MONTH)+1);
						fileName+="_"+Integer.toString(c.get(Calendar.YEAR))+".xls";
						intent.putExtra(Intent.EXTRA_TITLE, fileName);
						// The picked target Uri comes back in onActivityResult under request code
						// 11013.
						startActivityForResult(intent, 11013);
					}
					else new AlertDialog.Builder(SearchActivity.this,R.style.MyAlertDialog)
							.setTitle(getResources().getString(R.string.saveexcel))
							.setMessage(getResources().getString(R.string.msg_fullver))
							.setNegativeButton(android.R.string.cancel, null)
							.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									GotoFullversionBuy();
								}
							})
							.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									GotoFullversionOnDay();
								}
							})
							.create().show();
					return true;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Builds the display price. An empty catalog price gives null. An own price wins and gets
		 * "$" appended when b_pricerub is false. Otherwise the catalog price is multiplied by
		 * valuedollar when b_pricerub is true, and quality 9 gives the copy text instead. For
		 * example, "12.5" with valuedollar "33" gives 412.5, rounded to one decimal as "412.5".
		 * With b_pricerub false it gives "12.5$".
		 */
		private String GetPrice(String oldprice,int nquality,String myprice){
			if(oldprice.equals("")) return null;
			else{
				String res=null;
				if(!myprice.equals("")){
					res=myprice;
					if(!b_pricerub) res+="$";
				}
				else{
					float val=1;
					if(b_pricerub) val= Float.parseFloat(valuedollar);
					if(nquality!=9) res = Float.toString(Float.parseFloat(oldprice) * val);
					else res=getString(R.string.copy);
					if(b_pricerub&&nquality!=9){
						// The string is parsed back into BigDecimal so rounding to one decimal is
						// half-up on the decimal text rather than on the float.
						BigDecimal s=new BigDecimal(res);
						s=s.setScale(1,BigDecimal.ROUND_HALF_UP);
						res=""+s;
					}
					if(!b_pricerub&&nquality!=9) res+="$";
				}
				return res;
			}

		}
		/**
		 * Builds the value prefilled in the price editor, with no currency sign. An own price is
		 * returned unchanged and quality 9 gives "0". When b_pricerub is true the product is
		 * rounded half-up to a whole number, so "12.5" × 33 = 412.5 becomes "413".
		 */
		private String GetPriceEdite(String oldprice,int nquality,String myprice){
			if(oldprice.equals("")) return null;
			else{
				String res=null;
			    if(!myprice.equals("")){
					res=myprice;
				}
				else {
					float val=1;
					if(b_pricerub) val= Float.parseFloat(valuedollar);
					if(nquality!=9) res = Float.toString(Float.parseFloat(oldprice) * val);
					else res="0";
					//round
					if(b_pricerub&&nquality!=9){
						BigDecimal s=new BigDecimal(Float.parseFloat(res));
						s=s.setScale(0,BigDecimal.ROUND_HALF_UP);
						res=""+s;
					}
				}
				return res;
			}

		}
		/**
		 * Runs on the worker thread. It allocates fresh lists, runs R.string.Query plus sql_query,
		 * and appends one entry per row to every list so that the indexes stay aligned. Errors
		 * appear as a toast posted to the UI thread, and the connection is always closed in
		 * finally.
		 */
		private void fillData()	{
		try
		{
			// The same path-based helper choice is repeated in every database method.
			if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			namelist = new ArrayList<String>();
			dvor = new ArrayList<String>();
			year = new ArrayList<String>();
			price = new ArrayList<String>();
			idlist = new ArrayList<Integer>();
			id_subgenerallist = new ArrayList<Integer>();
			id_generallist = new ArrayList<Integer>();
			raritet = new ArrayList<Integer>();
			nnmonet = new ArrayList<Integer>();
			nquality = new ArrayList<Integer>();
			s_comment = new ArrayList<String>();
			s_myprice = new ArrayList<String>();
			s_auk = new ArrayList<String>();
			s_pic_revers = new ArrayList<String>();
			String sql = getResources().getString(R.string.Query) + sql_query;
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Columns are found by name, so the query must return _id, value, id_subgeneral,
				// id_general, raritet, the NAME column, sub_name, dvor, price, year, quality,
				// coment, myprice, auk and pic_revers.
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				nnmonet.add(cursor.getInt(cursor.getColumnIndex("value")));
				idlist.add(id);
				id_subgenerallist.add(cursor.getInt(cursor.getColumnIndex("id_subgeneral")));
				id_generallist.add(cursor.getInt(cursor.getColumnIndex("id_general")));
				raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
				namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
				String dvorText = cursor.getString(cursor.getColumnIndex("sub_name"));
				String dvorName = cursor.getString(cursor.getColumnIndex("dvor"));
				// With a null dvor, the entry is sub_name alone, and that may itself be null;
				// getView and the export both check for null.
				if (dvorName != null) dvorText += " " + dvorName;
				dvor.add(dvorText);
				price.add(cursor.getString(cursor.getColumnIndex("price")));
				year.add(cursor.getString(cursor.getColumnIndex("year")));
				nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
				s_comment.add(cursor.getString(cursor.getColumnIndex("coment")));
				String s = cursor.getString(cursor.getColumnIndex("myprice"));
				// "" replaces null so the equals("") checks in GetPrice, getView and the buy link
				// never dereference null.
				s_myprice.add(s == null ? "" : s);
				s = cursor.getString(cursor.getColumnIndex("auk"));
				s_auk.add(s == null ? "" : s);
				s_pic_revers.add(cursor.getString(cursor.getColumnIndex("pic_revers")));
			}
			cursor.close();
		}
		catch (final Throwable t)
		{
			runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				Toast.makeText(SearchActivity.this,getString(R.string.error_iformation) + t.toString(),Toast.LENGTH_LONG).show();
			}
			});
		}
		finally{CloseDB();} 
	}
	/**
	 * Decodes the asset named by pic_revers plus ".gif" on every bind. On any failure it shows a
	 * toast and returns null, which leaves the ImageView empty. It is called from getView, so the
	 * toast runs on the UI thread.
	 */
	private 	Drawable GetImageDrawable(int position){
		Drawable image = null;
		try {
			InputStream stream = getAssets().open(s_pic_revers.get(position) + ".gif");
			Drawable d = Drawable.createFromStream(stream, null);
			stream.close();
			image = d;
		} 
		catch (final Throwable t)
		{
			Toast.makeText(SearchActivity.this, getString(R.string.errorimg) + t.toString(), Toast.LENGTH_LONG).show();
		}
		return image;
	}
	/**
	 * Runs the count query and returns its value. The loop keeps the last row read, and a count
	 * query returns one row. It returns 0 on failure, after posting a toast.
	 */
	private 	int fillcount()	{
		int kol=0;
		try		{
			if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			// Built from nQuery rather than R.string.Query, so the same filter yields a single
			// number.
			String sql = nQuery + sql_query;
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext())	{
				kol=cursor.getInt(0);
			}
			cursor.close();
			return kol;
		}
		catch (final Throwable t)
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					Toast.makeText(SearchActivity.this, getString(R.string.error_iformation) + t.toString(), Toast.LENGTH_LONG).show();
				}
			});
			return kol;
		} 
		finally	{
			CloseDB();
		} 
	}
	/**
	 * Writes a coin's count. Both values are ints concatenated into the SQL, so no quoting is
	 * needed. An SQLException shows a toast and skips setTransactionSuccessful, so endTransaction
	 * rolls the change back. It is called from worker threads, which is why the toasts go through
	 * runOnUiThread.
	 */
	private void SetCountMonet(int idMonet, int count){
		String sql = "update monets set value=" + Integer.toString(count) +
		" WHERE _id=" + Integer.toString(idMonet);
		try
		{
			if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			try {
				database.beginTransaction();
				database.execSQL(sql);
				database.setTransactionSuccessful();
			}
			catch (SQLException e) {

				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						Toast.makeText(SearchActivity.this,e.toString(),Toast.LENGTH_LONG).show();
					}
				});
			}
			finally {
				database.endTransaction();
			}
		}
		catch (final Throwable t)
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					Toast.makeText(SearchActivity.this,getString(R.string.error_iformation) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		}
		finally{CloseDB();} 
	}


	/**
	 * Writes a coin's quality code with the same open, transaction, toast and close steps as
	 * SetCountMonet.
	 */
	private void SetQualityMonet(int idMonet, int quality){
		String sql = "update monets set quality=" + Integer.toString(quality) +
		" WHERE _id=" + Integer.toString(idMonet);
		try
		{
			if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			try {
				database.beginTransaction();
				database.execSQL(sql);
				database.setTransactionSuccessful();
			}
			catch (SQLException e) {

				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						Toast.makeText(SearchActivity.this,e.toString(),Toast.LENGTH_LONG).show();
					}
				});
			}
			finally {
				database.endTransaction();
			}
		}
		catch (final Throwable t)
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					Toast.makeText(SearchActivity.this,getString(R.string.error_iformation) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		}
		finally{CloseDB();} 
	}

	/**
	 * Writes a comment as a bound argument, so any text, including quotes, is stored as it is.
	 * String.valueOf turns a null comment into the text "null".
	 */
	private void SetCommentMonet(int idMonet, String comment){
		String sql = "update monets set coment=? WHERE _id=" + Integer.toString(idMonet);
		try
		{
			if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			try {
				database.beginTransaction();
				database.execSQL(sql, new Object[]{String.valueOf(comment)});
				database.setTransactionSuccessful();
			}
			catch (SQLException e) {

				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						Toast.makeText(SearchActivity.this,e.toString(),Toast.LENGTH_LONG).show();
					}
				});
			}
			finally {
				database.endTransaction();
			}
		}
		catch (final Throwable t)
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					Toast.makeText(SearchActivity.this,getString(R.string.error_iformation) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		}
		finally{CloseDB();} 
	}

	/**
	 * Writes the own price as a bound argument, following the same steps as SetCommentMonet. A
	 * null value is stored as the text "null".
	 */
	private void SetMypriceMonet(int idMonet, String myPrice){
		String sql = "update monets set myprice=? WHERE _id=" + Integer.toString(idMonet);
		try
		{
			if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this,DB_NAME, 0);
			database = dbOpenHelper.openDataBase();
			try {
				database.beginTransaction();
				database.execSQL(sql, new Object[]{String.valueOf(myPrice)});
				database.setTransactionSuccessful();
			}
			catch (SQLException e) {

				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						Toast.makeText(SearchActivity.this,e.toString(),Toast.LENGTH_LONG).show();
					}
				});
			}
			finally {
				database.endTransaction();
			}
		}
		catch (final Throwable t)
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					Toast.makeText(SearchActivity.this,getString(R.string.error_iformation) + t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		}
		finally{CloseDB();} 
	}
	/**
	 * Dispatches on request code. 11017 is the detail screen and refreshes markers on RESULT_OK.
	 * 50018 is an unlock screen and recomputes mozg. Any other code is a row position, and the
	 * result code names the edited field: RESULT_OK with a count extra, 10 for quality, 13 for
	 * comment, 15 for own price. Code 11013 is the export target.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==11017){
			if (resultCode == Activity.RESULT_OK) UpdateMark();
		}
		else{
			if(requestCode==50018) {
				// Same rule as in onCreate. mega_mozg is left unchanged, so the banner state does
				// not change.
				mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
				if(!mozg) {
					int mday = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
					int mmonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
					Calendar cal = Calendar.getInstance();
					int cmonth = cal.get(Calendar.WEEK_OF_YEAR);
					Integer i_cmonth = cmonth;
					int cday = cal.get(Calendar.DAY_OF_MONTH);
					Integer i_cday = cday;
					if (i_cmonth == mmonth) if (i_cday == mday) mozg = true;
				}
				return;
			}
			if (resultCode == Activity.RESULT_OK && data != null) {
				// For an export result the count extra is absent, so -1 skips the row update and
				// control reaches the export branch below.
				int count = data.getIntExtra("an.osintsev.sngcoins.kol.monet", -1);
				if (count != -1) {
					// Memory is updated first and the task then persists the value by position;
					// its onPostExecute redraws the list.
					nnmonet.set(requestCode, count);
					new updatemonet_base().execute(requestCode);
				}
			}
			if (resultCode == 10 && data != null) {
				int quality = data.getIntExtra("an.osintsev.sngcoins.quality", -1);
				if (quality != -1) {
					nquality.set(requestCode, quality);
					new updatequality_base().execute(requestCode);
				}
			}
			if (resultCode == 13 && data != null) {
				String comment = data.getStringExtra("an.osintsev.sngcoins.comment");
				// The extra may be null, which SetCommentMonet would store as "null".
				s_comment.set(requestCode, comment);
				new updatecomment_base().execute(requestCode);
			}
			if (resultCode == 15 && data != null) {
				String myPrice = data.getStringExtra("an.osintsev.sngcoins.edite");
				s_myprice.set(requestCode, myPrice);
				new updateprice_base().execute(requestCode);
			}
			//Excel (.xls) export
			if (requestCode == 11013 && resultCode == Activity.RESULT_OK && data != null) {
				File inFile;
				try {
					inFile = FileUtil.from(SearchActivity.this, data.getData());

					WritableWorkbook workbook = Workbook.createWorkbook(inFile);
                    /* Create first sheet of workbook and give first sheet name Page1 */
					WritableSheet sheet = workbook.createSheet("Page1", 0);
                    /* Header row: column titles */
					int column = 0;

					Label label = new Label(column, 0, getResources().getString(R.string.name_monet));
					// Every cell add catches its own jxl errors and shows a toast. column advances
					// only after a successful add, so after a failure the next value is written
					// into the same column.
					try {
						sheet.addCell(label);
						column++;
					} catch (RowsExceededException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					label = new Label(column, 0, getResources().getString(R.string.dvorcountry));
					try {
						sheet.addCell(label);
						column++;
					} catch (RowsExceededException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					label = new Label(column, 0, getResources().getString(R.string.year));
					try {
						sheet.addCell(label);
						column++;
					} catch (RowsExceededException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					label = new Label(column, 0, getResources().getString(R.string.Quality));
					try {
						sheet.addCell(label);
						column++;
					} catch (RowsExceededException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					label = new Label(column, 0, getResources().getString(R.string.Count));
					try {
						sheet.addCell(label);
						column++;
					} catch (RowsExceededException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					label = new Label(column, 0, getResources().getString(R.string.Comment));
					try {
						sheet.addCell(label);
					} catch (RowsExceededException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					//one row per coin
					for (int i = 0; i < idlist.size(); i++) {
						column = 0;
						int row = i + 1;
						label = new Label(column, row, namelist.get(i).toString());
						try {
							sheet.addCell(label);
							column++;
						} catch (RowsExceededException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						label = new Label(column, row, (dvor.get(i) != null) ? dvor.get(i).toString() : "");
						try {
							sheet.addCell(label);
							column++;
						} catch (RowsExceededException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						label = new Label(column, row, year.get(i).toString());
						try {
							sheet.addCell(label);
							column++;
						} catch (RowsExceededException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						String s = "";
						// Codes 1 to 9 become grade labels. Any other code, such as 0 after a
						// count drops to zero, leaves the cell empty.
						switch (nquality.get(i)) {
							case 1:
								s = "G";
								break;
							case 2:
								s = "VG";
								break;
							case 3:
								s = "F";
								break;
							case 4:
								s = "VF";
								break;
							case 5:
								s = "XF";
								break;
							case 6:
								s = "UNC";
								break;
							case 7:
								s = "BU";
								break;
							case 8:
								s = "Proof";
								break;
							case 9:
								s = "Copy";
								break;
						}
						label = new Label(column, row, s);
						try {
							sheet.addCell(label);
							column++;
						} catch (RowsExceededException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						label = new Label(column, row, nnmonet.get(i).toString());
						try {
							sheet.addCell(label);
							column++;
						} catch (RowsExceededException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						label = new Label(column, row, (s_comment.get(i) != null) ? s_comment.get(i).toString() : "");
						try {
							sheet.addCell(label);
						} catch (RowsExceededException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} catch (WriteException e) {
							Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
					/* Write the workbook to the file path then close the workbook */
					try {
						// write and close can also throw IOException, and the outer catch handles
						// that.
						workbook.write();
						workbook.close();
					} catch (WriteException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					//save in user file
					FileInputStream in = null;
					OutputStream out=null;
					int byteRead;
					try {
						// Copies in 1024-byte chunks. The success toast shows only after the whole
						// copy, and close errors in finally are ignored.
						out = getContentResolver().openOutputStream(data.getData());
						in = new FileInputStream(inFile);
						byte[] buffer = new byte[1024];
						while ((byteRead = in.read(buffer)) != -1)
							out.write(buffer, 0, byteRead);
						Toast.makeText(SearchActivity.this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
					}
					catch (IOException e) {
						Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
					} finally {
						try {
							if (out != null) out.close();
							if (in != null) in.close();
						} catch (IOException e) {
						}
					}
				} catch (IOException e) {
					Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Both unlock paths use request code 50018, so onActivityResult recomputes mozg whichever path
	 * the user took.
	 */
	private void GotoFullversionOnDay(){
		Intent editIntent = new Intent(SearchActivity.this, AdsShow.class);
		startActivityForResult(editIntent, 50018);
	}
	private void GotoFullversionBuy(){
		Intent editIntent = new Intent(SearchActivity.this, FullVersion.class);
		startActivityForResult(editIntent, 50018);
	}
	/**
	 * Renders one row per entry of the parallel lists. Item and id are just the position. Views
	 * are recycled through a ViewHolderMonet stored as the tag.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		public myAdapter(Context context) {
			mLayoutInflater = (LayoutInflater.from(context));
		}
		@Override
		public int getCount() {
			return namelist.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolderMonet holder;
			// The layout is chosen at inflation time by b_typelist. b_typelist is fixed for the
			// activity, so recycled views always match it.
			if (convertView == null) {
				if(b_typelist) convertView = mLayoutInflater.inflate(R.layout.item_monet, null);
				else convertView = mLayoutInflater.inflate(R.layout.item_monet2, null);
				holder = new ViewHolderMonet();
				holder.ipen=(ImageView) convertView.findViewById(R.id.iconPensil);
				holder.image = (ImageView) convertView.findViewById(R.id.iconmonet);
				holder.imageByi=(ImageView) convertView.findViewById(R.id.iconbuy);
				holder.iquality=(ImageView) convertView.findViewById(R.id.iconQuality);
				holder.icomment=(ImageView) convertView.findViewById(R.id.comment);
				holder.imageRaznovid=(ImageView) convertView.findViewById(R.id.iconraznovid);
				holder.nmonet = (TextView) convertView.findViewById(R.id.namemonet);
				holder.nmon=(TextView) convertView.findViewById(R.id.nmonet);
				holder.myear=(TextView) convertView.findViewById(R.id.myear);
				holder.mdvor=(TextView) convertView.findViewById(R.id.namedvor);
				holder.pri=(TextView)  convertView.findViewById(R.id.price);
				holder.have = (TextView) convertView.findViewById(R.id.have);
				holder.want = (TextView) convertView.findViewById(R.id.want);
				holder.buy = (TextView) convertView.findViewById(R.id.buy);
				convertView.setTag(holder);

			} else holder = (ViewHolderMonet) convertView.getTag();
//edite price
			if(raritet.get(position)!=2&&b_priceedite) holder.ipen.setVisibility(View.VISIBLE);
			else  holder.ipen.setVisibility(View.GONE);
			holder.ipen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String price_edite=GetPriceEdite(price.get(position).toString(),
							nquality.get(position),s_myprice.get(position).toString());
					Intent editIntent = new Intent(SearchActivity.this,EditePrice.class);
					editIntent.putExtra("an.osintsev.sngcoins.edite", price_edite);
					String title = namelist.get(position).toString() + " " + year.get(position).toString();
					editIntent.putExtra("an.osintsev.sngcoins.name_monet",title );
					// The position is the request code. onActivityResult treats result code 15 as
					// an own-price edit for that row.
					startActivityForResult(editIntent, position);
				}

			});
//raznovid
			if(MyCode.idraznovid.indexOf(idlist.get(position))!=-1) {
				if (b_typelist) holder.imageRaznovid.setImageResource(R.drawable.raznovid);
				else holder.imageRaznovid.setImageResource(R.drawable.raznovid_mini);
				holder.imageRaznovid.setVisibility(View.VISIBLE);
			}
			else holder.imageRaznovid.setVisibility(View.GONE);
			holder.imageRaznovid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String name = namelist.get(position).toString();
					String yearText = year.get(position).toString();
					String s_dvor = (dvor.get(position) != null) ? dvor.get(position).toString() : "";
					Intent editIntent = new Intent(SearchActivity.this, RaznovidActivity.class);
					editIntent.putExtra("an.osintsev.sngcoins.id_monet", idlist.get(position));
					editIntent.putExtra("an.osintsev.sngcoins.info_year", yearText + " " + s_dvor);
					editIntent.putExtra("an.osintsev.sngcoins.info_name", name);
					startActivity(editIntent);
				}

			});
//buy online
			if(showdollar) holder.imageByi.setVisibility(View.VISIBLE);
			else holder.imageByi.setVisibility(View.INVISIBLE);
//comment
			if(s_comment.get(position)!=null){
				if(!s_comment.get(position).toString().equals("")) holder.icomment.setImageResource(R.drawable.notepad);
				else holder.icomment.setImageResource(R.drawable.notepad_wb);
			}
			else holder.icomment.setImageResource(R.drawable.notepad_wb);

			// These stay hidden until UpdateMark has filled the marker lists and called
			// notifyData.
			if(id_have.indexOf(idlist.get(position))!=-1) holder.have.setVisibility(View.VISIBLE);
			else holder.have.setVisibility(View.GONE);
			if(id_want.indexOf(idlist.get(position))!=-1) holder.want.setVisibility(View.VISIBLE);
			else holder.want.setVisibility(View.GONE);
			if(id_buy.indexOf(idlist.get(position))!=-1) holder.buy.setVisibility(View.VISIBLE);
			else holder.buy.setVisibility(View.GONE);

			// Comment editing requires mozg. Without it, the unlock dialog appears.
			if(b_comment){
				holder.icomment.setVisibility(View.VISIBLE);
				holder.icomment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mozg){
							String comment="";
							if(s_comment.get(position)!=null) comment=s_comment.get(position).toString();
							Intent editIntent = new Intent(SearchActivity.this,AddCommentActivity.class);
							editIntent.putExtra("an.osintsev.sngcoins.comment", comment);
							String title = namelist.get(position).toString() + " " + year.get(position).toString();
							editIntent.putExtra("an.osintsev.sngcoins.name_monet",title );
							startActivityForResult(editIntent, position);
						}
						else new AlertDialog.Builder(SearchActivity.this,R.style.MyAlertDialog)
								.setTitle(getResources().getString(R.string.comment))
								.setMessage(getResources().getString(R.string.msg_fullver))
								.setNegativeButton(android.R.string.cancel, null)
								.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										GotoFullversionBuy();
									}
								})
								.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										GotoFullversionOnDay();
									}
								})
								.create().show();
					}

				});
			}
			else {
				holder.icomment.setVisibility(View.INVISIBLE);

			}
//quality
			switch(nquality.get(position)){
				case 1:{holder.iquality.setImageResource(R.drawable.q_g);
					break;}
				case 2:{holder.iquality.setImageResource(R.drawable.q_vg);break;}
				case 3:{holder.iquality.setImageResource(R.drawable.q_f);break;}
				case 4:{holder.iquality.setImageResource(R.drawable.q_vf);break;}
				case 5:{holder.iquality.setImageResource(R.drawable.q_xf);break;}
				case 6:{holder.iquality.setImageResource(R.drawable.q_unc);break;}
				case 7:{holder.iquality.setImageResource(R.drawable.q_bu);break;}
				case 8:{holder.iquality.setImageResource(R.drawable.q_proof);break;}
				case 9:{holder.iquality.setImageResource(R.drawable.q_copy);break;}
				default:{holder.iquality.setImageResource(R.drawable.q_zero);break;}
			}
			// The quality icon is shown and clickable only when b_quality is on and the count is
			// above zero; otherwise it is invisible.
			if(b_quality&& nnmonet.get(position)>0) {
				holder.iquality.setVisibility(View.VISIBLE);
				holder.iquality.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mozg) {
							Intent editIntent = new Intent(SearchActivity.this, AddQualityActivity.class);
							editIntent.putExtra("an.osintsev.sngcoins.quality", nquality.get(position));
							String title = namelist.get(position).toString() + " " + year.get(position).toString();
							editIntent.putExtra("an.osintsev.sngcoins.name_monet", title);
							startActivityForResult(editIntent, position);
						}
						else new AlertDialog.Builder(SearchActivity.this,R.style.MyAlertDialog)
								.setTitle(getResources().getString(R.string.Quality))
								.setMessage(getResources().getString(R.string.msg_fullver))
								.setNegativeButton(android.R.string.cancel, null)
								.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										GotoFullversionBuy();
									}
								})
								.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										GotoFullversionOnDay();
									}
								})
								.create().show();
					}
				});
			}
			else {
				holder.iquality.setVisibility(View.INVISIBLE);
			}
//detail info
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For the "name_ru" resources, the detail screen is started for result 11017
					// so markers can refresh on return. Otherwise OldFullMonetActivity opens
					// without a result.
					if (getResources().getString(R.string.name).equals("name_ru")) {
						Intent intent = new Intent(SearchActivity.this, FullMonetActivity.class);
						intent.putExtra("an.osintsev.sngcoins.id_monet", idlist.get(position));
						intent.putExtra("an.osintsev.sngcoins.id_general", id_generallist.get(position));
						startActivityForResult(intent, 11017);
					} else {
						Intent intent = new Intent(SearchActivity.this, OldFullMonetActivity.class);
						intent.putExtra("an.osintsev.sngcoins.id_monet", idlist.get(position));
						startActivity(intent);
					}
				}

			});
			holder.nmon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a zero count sets it to 1 and saves it directly. Any other count
					// opens the editor, whose RESULT_OK returns the new count for this position.
					if(nnmonet.get(position)==0) {
						nnmonet.set(position, 1);
						new updatemonet_base().execute(position);
					}
					else {
						Intent editIntent = new Intent(SearchActivity.this, AddMonetActivity.class);
						editIntent.putExtra("an.osintsev.sngcoins.kol_monet", nnmonet.get(position));
						String title = namelist.get(position).toString() + " " + year.get(position).toString();
						editIntent.putExtra("an.osintsev.sngcoins.name_monet", title);
						startActivityForResult(editIntent, position);
					}
				}
			});
			holder.image.setImageDrawable(GetImageDrawable(position));
			holder.nmonet.setText(namelist.get(position).toString());
			holder.myear.setText(year.get(position).toString());
			if(dvor.get(position)!=null) holder.mdvor.setText(dvor.get(position).toString());
			else holder.mdvor.setText("");
			holder.nmon.setText(nnmonet.get(position).toString());
			// Exactly one background applies: buttonedit2 below 1, buttonedit0 at exactly 1,
			// buttonedit1 above 1.
			if(nnmonet.get(position)>1) holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
			if(nnmonet.get(position)<1)	holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
			if(nnmonet.get(position)==1) holder.nmon.setBackgroundResource(R.drawable.buttonedit0);


			holder.imageByi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent	browserIntent = new Intent(Intent.ACTION_VIEW);
					// The search text is s_auk when set. Otherwise it is name, year and the dvor
					// text that this bind already put into holder.mdvor. The text is URL-encoded
					// and appended to the buyhttp resource.
					String namemonet=
					(s_auk.get(position).toString().equals(""))?(namelist.get(position).toString() + " " + year.get(position).toString()
					+" " +holder.mdvor.getText().toString()):s_auk.get(position).toString();
					browserIntent.setData(Uri.parse(getResources().getString(R.string.buyhttp)+
							Uri.encode(namemonet) + "&partner=PARTNER_ID"));
					startActivity(browserIntent);
				}
			});
			// raritet 1 uses the image2 background and the computed price. Value 2 uses image3
			// with the copy or rar text instead of a number. Anything else uses image1 and the
			// computed price, unless the catalog price is "0", which shows price_nom.
			switch (raritet.get(position))	{
				case 1:	{
					holder.image.setBackgroundResource(R.drawable.image2);
					holder.pri.setText(getResources().getString(R.string.price) + " " +GetPrice(price.get(position).toString(),
							nquality.get(position),s_myprice.get(position).toString()));
					holder.pri.setTextColor(getResources().getColor(R.color.Black));
					break;
				}
				case 2:	{					
					if(nquality.get(position)==9) {
						holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText(getResources().getString(R.string.price_copy));
						holder.pri.setTextColor(getResources().getColor(R.color.Black));
					}
					else {
						holder.image.setBackgroundResource(R.drawable.image3);
						holder.pri.setText(getResources().getString(R.string.price_rar));
						holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
					}
					break;
				}	
				default:
				{
					holder.image.setBackgroundResource(R.drawable.image1);
					if(!price.get(position).equals("0")){
						holder.pri.setText(getResources().getString(R.string.price) +
								" " +GetPrice(price.get(position).toString(),nquality.get(position),s_myprice.get(position).toString())) ;
					}
					else holder.pri.setText(getResources().getString(R.string.price_nom));
					holder.pri.setTextColor(getResources().getColor(R.color.Black));
					break;
				}	
			}
			// An own price turns the text green, overriding the color set above.
			if(!s_myprice.get(position).equals(""))	holder.pri.setTextColor(getResources().getColor(R.color.Green));
			if(showprice) holder.pri.setVisibility(View.VISIBLE);
				else holder.pri.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}

	/**
	 * Persists a row's count by position. When the count is zero, it also resets the quality to 0
	 * in the database and in memory, which hides the quality icon on the next bind.
	 */
	private class updatemonet_base extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected void onPostExecute(Void res)
		{
			if(mAdapter!=null)	notifyData();
		}
		@Override
		protected Void doInBackground(Integer... params){
			SetCountMonet(idlist.get(params[0]),nnmonet.get(params[0]));
			if(nnmonet.get(params[0])==0){
				SetQualityMonet(idlist.get(params[0]),0);
				nquality.set(params[0],0);
			}
			return null;
		}
	}

	/**
	 * Persists the row's quality code, then redraws the list.
	 */
	private class updatequality_base extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected void onPostExecute(Void res)
		{
			if(mAdapter!=null)	notifyData();
		}
		@Override
		protected Void doInBackground(Integer... params){
			SetQualityMonet(idlist.get(params[0]),nquality.get(params[0]));
			return null;
		}
	}


	/**
	 * Persists the row's comment, then redraws the list.
	 */
	private class updatecomment_base extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected void onPostExecute(Void res)
		{
			if(mAdapter!=null)	notifyData();
		}
		@Override
		protected Void doInBackground(Integer... params){
			SetCommentMonet(idlist.get(params[0]),s_comment.get(params[0]));
			return null;
		}
	}

	/**
	 * Persists the row's own price, then redraws the list.
	 */
	private class updateprice_base extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected void onPostExecute(Void res)
		{
			if(mAdapter!=null)	notifyData();
		}
		@Override
		protected Void doInBackground(Integer... params){
			SetMypriceMonet(idlist.get(params[0]),s_myprice.get(params[0]));
			return null;
		}
	}
	/**
	 * Closes the connection and helper and nulls both fields, so a second call does nothing.
	 */
	public void CloseDB()
	{
		if (database != null) {
			database.close();
			database = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes any connection left open by a database method still running.
		CloseDB();
		super.onDestroy();
	}
	
	static float x, y;
	
	/**
	 * Caches the row's view lookups so getView runs findViewById only when it inflates a new row.
	 */
	static class ViewHolderMonet
	{
		ImageView ipen;
		ImageView image, imageByi, iquality, icomment, imageRaznovid;
		TextView nmonet, nmon, myear, mdvor, pri, have, want, buy;
	}
}
