/*
 * Shows the coins of one subsection from a local SQLite catalog as a list in which each row's
 * count, quality, comment and own price can be changed and written back. onCreate reads settings
 * and intent extras, then create_base loads the rows into parallel lists indexed by row number.
 * applyFilter picks which of those indexes listRazdel shows, and myAdapter binds them. Editing
 * screens are started with the row index as request code; onActivityResult stores the returned
 * value in memory and an AsyncTask saves it through a fresh database connection. Cloud calls can
 * mark or upload rows, and the menu exports the filtered rows to a spreadsheet.
 */
package an.osintsev.sngcoins;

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
 * Most fields are read once in onCreate and stay fixed for the activity's life. mozg is the
 * exception, since onActivityResult recomputes it after request 50018. TypeSelectMoney also
 * changes when the user confirms a choice in monet_show.
 */
public class MonetActivity extends AppCompatActivity {

	private final String DB_NAME="sng.db";
	/**
	 * Every database method reassigns dbOpenHelper and database, then releases both through
	 * CloseDB in its finally block, so between operations both fields are normally null.
	 */
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	/**
	 * Holds indexes into the parallel data lists, one for each visible list position. For example,
	 * [0, 3] makes list position 1 show the coin stored at data index 3. applyFilter rebuilds it
	 * and getCount reads its size.
	 */
	private ArrayList<Integer> listRazdel =new ArrayList<Integer>();
	private myAdapter mAdapter;
	private ListView gridview;
	private String Country="";
	private int id_general,id_subgeneral;
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
	private SharedPreferences mSettings;
	/**
	 * These three id lists are filled only by UpdateMark, from remote lists. getView shows the
	 * have, want and buy badges for a row when the row's _id appears in the matching list.
	 */
	private ArrayList<Integer> id_have=new ArrayList<Integer>();
	private ArrayList<Integer> id_want=new ArrayList<Integer>();
	private ArrayList<Integer> id_buy=new ArrayList<Integer>();
	/**
	 * mozg gates the comment and quality editors and UpdateMark. mega_mozg keeps only the stored
	 * preference, without the day match, and decides whether the banner is loaded and whether
	 * exchange stays allowed.
	 */
	boolean showdollar=true,showprice=true,mozg = false,mega_mozg=false,b_quality=true;
	boolean b_rar=true,b_comment=true,b_pricerub=false,b_priceedite=true;
	boolean b_typelist=true;
	private String NAME="name_en";
	private int TypeSelectMoney,TypeSortMoney;
	private SharedPreferences sp;
	String znak="";
	/**
	 * Kept as text and parsed with Float.parseFloat in GetPrice and GetPriceEdite, but only when
	 * prices are shown in roubles. onCreate replaces the default with the stored preference or the
	 * kyrs resource.
	 */
	String valuedollar="65";
	/**
	 * Parallel lists created by fillData with one entry per database row, so the same index i
	 * refers to the same coin in every list. dvor and s_pic_revers may hold null; s_comment,
	 * s_myprice and s_auk hold "" instead.
	 */
	private ArrayList<String> namelist;
	private ArrayList<String> year;
	private ArrayList<String> dvor;
	private ArrayList<Integer> raritet;
	private ArrayList<String> price;
	private ArrayList<String> s_pic_revers;
	private ArrayList<Integer> nnmonet;
	private ArrayList<Integer> nquality;
	private ArrayList<String> s_comment;
	private ArrayList<String> s_myprice;
	private ArrayList<String> s_auk;
	private ArrayList<Integer> idlist;
	private String nametilt;
	/**
	 * -1 until onCreate reads the stored value. Only the value 0 selects the two-argument
	 * ExternalDbOpenHelper constructor; any other value uses the three-argument one.
	 */
	private int path=-1;
	boolean b_showexchange=false;
	/**
	 * The stored setting plus one, computed in onCreate. exchange sends it with every uploaded
	 * row.
	 */
	int CollectionCount;
	private FirebaseAuth mAuth;
	private String defcity="";
	private String display_name="";
	boolean b_mark=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.monet);
		mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
		// mega_mozg copies the stored flag before the day match below can raise mozg, so the match
		// unlocks features without removing the banner.
		mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false);
		mega_mozg=mozg;
		if(!mozg) {
			int adsDay=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY),0);
			int adsMonth=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH),0);

			Calendar calendar = Calendar.getInstance();  // создаём обьект календаря
			Integer week = calendar.get(Calendar.WEEK_OF_YEAR);
			// в переменную day получаем день месяца
			Integer day = calendar.get(Calendar.DAY_OF_MONTH);

			// The stored pair is compared against the current WEEK_OF_YEAR and DAY_OF_MONTH. mozg
			// becomes true only when both values match; otherwise it stays false.
			if (week == adsMonth) {
				if (day == adsDay) {
					mozg = true;
				}
			}
		}
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		NAME=this.getResources().getString(R.string.name);
		b_typelist=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST),true);

		// -1 is used when an extra is absent. With id_subgeneral -1 the queries select no rows,
		// and with id_general -1 the Country switch leaves the name empty.
		id_subgeneral = getIntent().getIntExtra("an.osintsev.sngcoins.id_subgeneral", -1);
		id_general = getIntent().getIntExtra("an.osintsev.sngcoins.id_general", -1);
		TypeSelectMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
		TypeSortMoney=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
		CollectionCount=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "0"));
		// The count is raised here, in memory only, and is sent with each row that exchange
		// uploads.
		CollectionCount++;

		// The buy icon needs all three conditions: the preference is on, the large list layout is
		// in use, and the name resource equals "name_ru".
		showdollar=(sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true)&&b_typelist&&getResources().getString(R.string.name).equals("name_ru"));
		showprice=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
		b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
		b_comment=sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);

		b_quality=sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);

		defcity=mSettings.getString(getResources().getString(R.string.APP_PREFERENCES_DEFCITY),"");
		display_name=mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME),"");
		b_showexchange=sp.getBoolean(getString(R.string.APP_PREFERENCES_AUTOEXCHANGE), false);
		b_mark=sp.getBoolean(getString(R.string.APP_PREFERENCES_MARKHAVEWANT), false);
		// FirebaseAuth.getInstance is wrapped in a catch of every Throwable. If nobody is signed
		// in, the exchange menu item is forced off.
		try {
			mAuth = FirebaseAuth.getInstance();
			if (mAuth.getCurrentUser() == null) {
				b_showexchange = false;
			}
		}catch (Throwable e){}
		// The banner is loaded only when the stored flag is off. That same case also hides the
		// exchange menu, whatever the preference says.
		if(mega_mozg==false) {
			b_showexchange = false;
			try {
				final BannerAdView mAdViewyandex = findViewById(R.id.banner_view);

				mAdViewyandex.setAdUnitId(getString(R.string.adYandex));
				mAdViewyandex.setAdSize(getAdSize());
				mAdViewyandex.loadAd(new AdRequest.Builder().build());

				mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
					@Override
					public void onAdLoaded() {
						// If this callback occurred after the activity was destroyed, you must call destroy and return or you may get a memory leak.
						// Note `isDestroyed()` is a method on Activity.
						mAdViewyandex.setVisibility(View.VISIBLE);
						if (isDestroyed()) {
							if (mAdViewyandex != null) {
								mAdViewyandex.destroy();
							}
						}
					}

					@Override
					public void onAdFailedToLoad(AdRequestError adRequestError) {

					}

					@Override
					public void onAdClicked() {
						// Called when a click is recorded for an ad.
					}

					@Override
					public void onLeftApplication() {
						// Called when user is about to leave application (e.g., to go to the browser), as a result of clicking on the ad.
					}

					@Override
					public void onReturnedToApplication() {
						// Called when user returned to application after click.
					}

					@Override
					public void onImpression(ImpressionData impressionData) {
						// Called when an impression is recorded for an ad.
					}
				});
			} catch (Throwable e) {
			}
		}

		b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
		// Price editing through the pencil icon needs both the preference and the large list
		// layout.
		b_priceedite=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false)&&b_typelist;

        if(b_pricerub==false){
        	znak="$";
        }else{
            znak="";
        			
        }

		// Each id_general from 0 to 14 maps to a fixed country name. Any other value leaves
		// Country empty, and Country is used only to build the search text for the buy link.
		switch (id_general) {

        case 0:Country="Азербайджан";
        break;
        case 1:Country="Армения";
        break;
        case 2:Country="Беларусь";
        break;	
        case 3:Country="Казахстан";
        break;	
        case 4:Country="Киргизия";
        break;	
        case 5:Country="Молдова";
        break;
        case 6:Country="Таджикистан";
        break;	
        case 7:Country="Туркменистан";
        break;	
        case 8:Country="Узбекистан";
        break;	
        case 9:Country="Украина";
        break;
        case 10:Country="Латвия";
        break;	
        case 11:Country="Литва";
        break;
        case 12:Country="Эстония";
        break;
        case 13:Country="Грузия";
        break;
        case 14:Country="Приднестровье";
        break;
        			
		}
        // Loading runs in the background. The adapter is created only in
        // create_base.onPostExecute, after all lists exist.
        new create_base().execute();
	}

	/**
	 * The null check covers calls that arrive before create_base has built the adapter.
	 */
	private synchronized void notifyData() {
		if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
	}

	private BannerAdSize getAdSize() {
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();

		float density = outMetrics.density;

		// Worked example: 1080 by 2160 pixels at density 3 gives a banner 360 dp wide and 720 / 5
		// = 144 dp high.
		int screenHeightDp = Math.round(outMetrics.heightPixels / density);

		// the banner is as wide as the screen and a fifth of the screen height high
		return BannerAdSize. inlineSize(this, Math. round(outMetrics. widthPixels / density), screenHeightDp /5);
	}

	/**
	 * Runs only when marking is enabled, mozg is set and a user is signed in. It clears the three
	 * id lists, then calls three cloud functions one after another: want, then have, then buy.
	 * Each call sends the user id, the min and max bounds, and an extra entry whose name and value
	 * come from string resources through DeCode.
	 */
	private void UpdateMark(){
		if(b_mark&&mozg&&mAuth.getCurrentUser()!=null) {
			id_want.clear();
			id_have.clear();
			id_buy.clear();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id_user", mAuth.getCurrentUser().getUid());

			params.put("max",199999);
			params.put("min",99999);
			params.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),
					getString(R.string.default_web_client_id).substring(4, 14))));

			ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetWantID), params, new FunctionCallback<List<ParseObject>>() {

				public void done(List<ParseObject> masList, ParseException exception) {
					// A failed request or a null list ends the chain here, so have and buy stay
					// empty.
					if (exception == null && masList != null) {
						for (ParseObject markedRow : masList) {
							// Remote ids are stored with an offset of 100000, so 100042 becomes
							// 42. Only ids present in idlist are kept, which limits the marks to
							// the coins of this subsection.
							int idMonet=markedRow.getInt(getResources().getString(R.string.idMonet))-100000;

							if(idlist.contains(idMonet)){
								id_want.add(idMonet);
							}
						}

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("id_user", mAuth.getCurrentUser().getUid());

						params.put("max",199999);
						params.put("min",99999);
						params.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),
								getString(R.string.default_web_client_id).substring(4, 14))));

						// The have request starts only after the want reply has been processed, so
						// the lists fill in a fixed order.
						ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetHaveID), params, new FunctionCallback<List<ParseObject>>() {

							public void done(List<ParseObject> masList, ParseException exception) {
								if (exception == null) {
									if(masList!=null){
									for (ParseObject markedRow : masList) {
										int idMonet=markedRow.getInt(getResources().getString(R.string.idMonet))-100000;

										if(idlist.contains(idMonet)){
											id_have.add(idMonet);
										}
									}
								}
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("id_user", mAuth.getCurrentUser().getUid());

									params.put("max",199999);
									params.put("min",99999);
									params.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),
											getString(R.string.default_web_client_id).substring(4, 14))));

									ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetBuyID), params, new FunctionCallback<List<ParseObject>>() {

										public void done(List<ParseObject> masList, ParseException exception) {
											if (exception == null) {
												if(masList!=null){
												for (ParseObject markedRow : masList) {
													int idMonet=markedRow.getInt(getResources().getString(R.string.idMonet))-100000;

													if(idlist.contains(idMonet)){
														id_buy.add(idMonet);
													}
												}
											}
												// The list is redrawn only here, at the end of the
												// buy call. If an earlier call fails, any ids
												// already collected stay hidden until some other
												// event redraws the list.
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

		
	/**
	 * Shows a modal wait dialog, reads the rows and the title off the UI thread, then builds the
	 * list on the UI thread.
	 */
	private class create_base extends AsyncTask<Void, Void, Void> {   
    	private ProgressDialog WaitingDialog;
    	protected void onPreExecute(){
    		WaitingDialog = ProgressDialog.show(MonetActivity.this, getResources().getString(R.string.mycollectionhead),
    				getResources().getString(R.string.createbody), true);
    	}
    	@Override
	    protected void onPostExecute(Void result) { 			
			// applyFilter must run before the adapter is attached, because getCount reads
			// listRazdel.
			applyFilter();
			// находим элемент
			gridview = findViewById(R.id.gvMonet);
			// создаем адаптер
			mAdapter = new myAdapter(MonetActivity.this);
			// присваиваем адаптер списку
			gridview.setAdapter(mAdapter);
			setTitle(nametilt);
            if (WaitingDialog != null)
            	if (WaitingDialog.isShowing())
            WaitingDialog.dismiss();
			// UpdateMark comes last because its callbacks check idlist and call notifyData, which
			// needs mAdapter.
			UpdateMark();
		}

		@Override
        protected Void doInBackground(Void... params) {
            // Each of these calls opens and closes its own connection through the shared helper
            // fields.
            fillData();
			fillTilt();
            return null;
        }
        
    }
	
	/**
	 * Caches the views of one inflated row in its tag, so a recycled row skips findViewById.
	 */
	static class ViewHolderMonet {

		TextView name,count,myear,mdvor,pri,have,want,buy;
		ImageView imageRaznovid,ipen,imageByi,icomment,image,iquality;

	}

	/**
	 * Maps each list position through listRazdel to a data index and draws that coin. Item and id
	 * are just the position.
	 */
	public class myAdapter extends BaseAdapter
    {

		private LayoutInflater mLayoutInflater;

        public myAdapter (Context c)
        {
        	mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return listRazdel.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
             return position;
        }

        @Override
        public View getView(final int real_pos, View convertView, ViewGroup parent) {

			final ViewHolderMonet holder;
			
			// The layout is chosen once, when a row is inflated. Recycled views keep their layout,
			// which works because b_typelist does not change while the activity lives.
			if (convertView == null)
			{
				if(b_typelist) {
					convertView = mLayoutInflater.inflate(R.layout.item_monet, null);
				}else{
					convertView = mLayoutInflater.inflate(R.layout.item_monet2, null);
					
				}

				holder = new ViewHolderMonet();
				holder.ipen = convertView.findViewById(R.id.iconPensil);
				holder.image = convertView.findViewById(R.id.iconmonet);
				holder.imageByi = convertView.findViewById(R.id.iconbuy);
				holder.iquality = convertView.findViewById(R.id.iconQuality);
				holder.icomment = convertView.findViewById(R.id.comment);
				holder.imageRaznovid = convertView.findViewById(R.id.iconraznovid);
				holder.name = convertView.findViewById(R.id.namemonet);
				holder.count = convertView.findViewById(R.id.nmonet);
				holder.myear = convertView.findViewById(R.id.myear);
				holder.mdvor = convertView.findViewById(R.id.namedvor);
				holder.pri = convertView.findViewById(R.id.price);
				holder.have = convertView.findViewById(R.id.have);
				holder.want = convertView.findViewById(R.id.want);
				holder.buy = convertView.findViewById(R.id.buy);


				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolderMonet) convertView.getTag();
			}
			
			// The pencil is hidden for raritet 2 or when price editing is off.
			if((raritet.get(listRazdel.get(real_pos)) == 2)||!b_priceedite) {
				holder.ipen.setVisibility(View.GONE);
			}else {
				holder.ipen.setVisibility(View.VISIBLE);
			}
	        // Listeners are attached again on every bind, because a recycled holder may have
	        // belonged to another position.
	        holder.ipen.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					String editorPrice=GetPriceEdite(price.get(listRazdel.get(real_pos)).toString(),nquality.get(listRazdel.get(real_pos)),s_myprice.get(listRazdel.get(real_pos)).toString());
					Intent intent = new Intent(MonetActivity.this, EditePrice.class);
			    	intent.putExtra("an.osintsev.sngcoins.edite", editorPrice);
					intent.putExtra("an.osintsev.sngcoins.name_monet",namelist.get(listRazdel.get(real_pos)).toString()+" "+year.get(listRazdel.get(real_pos)).toString());

					// The data index is the request code, and onActivityResult uses it to find the
					// row to update.
					startActivityForResult(intent, listRazdel.get(real_pos));

			      }
				});
			
			
	        // The variety icon appears only when MyCode.idraznovid contains the row's _id. The
	        // small drawable goes with the compact layout.
	        if(MyCode.idraznovid.indexOf(idlist.get(listRazdel.get(real_pos)))!=-1){
	        	if(b_typelist) {
	        		holder.imageRaznovid.setImageResource(R.drawable.raznovid);
	        	}
	        	else{
	        		holder.imageRaznovid.setImageResource(R.drawable.raznovid_mini);
	        		
	        	}
	        			holder.imageRaznovid.setVisibility(View.VISIBLE);
	        	
	        	
	        		}  else {
				holder.imageRaznovid.setVisibility(View.GONE);
	        }
	        	holder.imageRaznovid.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					String mint="";
						// A null mint becomes an empty string, so the year extra becomes the year
						// followed by a trailing space.
						if (dvor.get(listRazdel.get(real_pos))!= null) {
							mint =dvor.get(listRazdel.get(real_pos)).toString();
						}
					    Intent intent = new Intent(MonetActivity.this, RaznovidActivity.class);
					    intent.putExtra("an.osintsev.sngcoins.id_monet", idlist.get(listRazdel.get(real_pos)));
					    intent.putExtra("an.osintsev.sngcoins.info_year", year.get(listRazdel.get(real_pos)).toString()+" "+mint);
						intent.putExtra("an.osintsev.sngcoins.info_name",namelist.get(listRazdel.get(real_pos)).toString());
					    MonetActivity.this.startActivity(intent);
			      }
				});
			
	        if(showdollar==true){
	        	holder.imageByi.setVisibility(View.VISIBLE);
	        }else{
	        	holder.imageByi.setVisibility(View.INVISIBLE);
	        }
	        
	        // A filled notepad means the comment is not empty; a null or empty comment gets the
	        // blank notepad.
	        if(s_comment.get(listRazdel.get(real_pos))!=null){
	        	if(!s_comment.get(listRazdel.get(real_pos)).toString().equals("")){
		        	holder.icomment.setImageResource(R.drawable.notepad);
		        }else{
		        	holder.icomment.setImageResource(R.drawable.notepad_wb);
		        }
	        }else{
	        	holder.icomment.setImageResource(R.drawable.notepad_wb);
	        }

			// Each badge is shown only if the row's _id appears in the matching list filled by
			// UpdateMark.
			if(id_have.indexOf(idlist.get(listRazdel.get(real_pos)))!=-1){
				holder.have.setVisibility(View.VISIBLE);
			}else{
				holder.have.setVisibility(View.GONE);

			}
			if(id_want.indexOf(idlist.get(listRazdel.get(real_pos)))!=-1){
				holder.want.setVisibility(View.VISIBLE);
			}else{
				holder.want.setVisibility(View.GONE);

			}
			if(id_buy.indexOf(idlist.get(listRazdel.get(real_pos)))!=-1){
				holder.buy.setVisibility(View.VISIBLE);
			}else{
				holder.buy.setVisibility(View.GONE);

			}   
	        if(b_comment){
	        	holder.icomment.setVisibility(View.VISIBLE);
	    	holder.icomment.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	// Without mozg the editor does not open. Instead a dialog offers two ways
				    	// to unlock it, and both start their screen with request code 50018.
				    	if (mozg) {
							String comment = (s_comment.get(listRazdel.get(real_pos)) != null) ? s_comment.get(listRazdel.get(real_pos)).toString() : "";

					    	  Intent intent = new Intent(MonetActivity.this, AddCommentActivity.class);
					    	  intent.putExtra("an.osintsev.sngcoins.comment", comment);
							intent.putExtra("an.osintsev.sngcoins.name_monet", namelist.get(listRazdel.get(real_pos)).toString() + " " + year.get(listRazdel.get(real_pos)).toString());
							startActivityForResult(intent, listRazdel.get(real_pos));
					    }else{
							new AlertDialog.Builder(MonetActivity.this, R.style.MyAlertDialog)
									.setTitle(getResources().getString(R.string.comment))
									.setMessage(getResources().getString(R.string.msg_fullver))
									.setNegativeButton(android.R.string.cancel, null)
									.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {

											GotoFullversionBuy();

										}
									})
									.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											GotoFullversionOnDay();
										}
									})
									.create()
									.show();

					    }
					    		      }
					});
	        }else{
	        	holder.icomment.setVisibility(View.INVISIBLE);
	        }
			// Quality codes 1 to 9 each have their own icon. Any other value, including the 0 set
			// when the count drops to zero, shows q_zero.
			switch (nquality.get(listRazdel.get(real_pos))) {
				case 1:
					holder.iquality.setImageResource(R.drawable.q_g);
					break;
				case 2:
					holder.iquality.setImageResource(R.drawable.q_vg);
					break;
				case 3:
					holder.iquality.setImageResource(R.drawable.q_f);
					break;
				case 4:
					holder.iquality.setImageResource(R.drawable.q_vf);
					break;
				case 5:
					holder.iquality.setImageResource(R.drawable.q_xf);
					break;
				case 6:
					holder.iquality.setImageResource(R.drawable.q_unc);
					break;
				case 7:
					holder.iquality.setImageResource(R.drawable.q_bu);
					break;
				case 8:
					holder.iquality.setImageResource(R.drawable.q_proof);
					break;
				case 9:
					holder.iquality.setImageResource(R.drawable.q_copy);
					break;
				default:
					holder.iquality.setImageResource(R.drawable.q_zero);
					break;
			}

	        // The quality icon is tappable and visible only when quality display is on and the
	        // user holds at least one copy. Otherwise it stays invisible but keeps its space.
	        if(b_quality&&(nnmonet.get(listRazdel.get(real_pos))>0)){
				holder.iquality.setVisibility(View.VISIBLE);
				holder.iquality.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	if (mozg) {
					    	  Intent intent = new Intent(MonetActivity.this, AddQualityActivity.class);
					    	  intent.putExtra("an.osintsev.sngcoins.quality", nquality.get(listRazdel.get(real_pos)));
							intent.putExtra("an.osintsev.sngcoins.name_monet", namelist.get(listRazdel.get(real_pos)).toString() + " " + year.get(listRazdel.get(real_pos)).toString());
							startActivityForResult(intent, listRazdel.get(real_pos));
					    }else{
							new AlertDialog.Builder(MonetActivity.this, R.style.MyAlertDialog)
									.setTitle(getResources().getString(R.string.Quality))
									.setMessage(getResources().getString(R.string.msg_fullver))
									.setNegativeButton(android.R.string.cancel, null)
									.setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {

											GotoFullversionBuy();

										}
									})
									.setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											GotoFullversionOnDay();
										}
									})
									.create()
									.show();
					    }
					      }
					});
	        }else{
	        	holder.iquality.setVisibility(View.INVISIBLE);
	        }
			holder.image.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
					// With the "name_ru" resource the detail screen is started for result 11017,
					// and a RESULT_OK reply makes UpdateMark run again. With any other value the
					// detail screen starts without a result.
					if(getResources().getString(R.string.name).equals("name_ru")) {
						Intent intent = new Intent(MonetActivity.this, FullMonetActivity.class);
						intent.putExtra("an.osintsev.sngcoins.id_monet", idlist.get(listRazdel.get(real_pos)));
						intent.putExtra("an.osintsev.sngcoins.id_general", id_general);
						startActivityForResult(intent, 11017);
					}else{
						Intent intent = new Intent(MonetActivity.this, OldFullMonetActivity.class);
						intent.putExtra("an.osintsev.sngcoins.id_monet", idlist.get(listRazdel.get(real_pos)));
						startActivity(intent);
					}
					
			      }
				});
	        holder.count.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// A count of 0 becomes 1 at once and is saved in the background without
			    	// opening a screen. A higher count opens AddMonetActivity so the user can
			    	// enter a new number.
			    	if(nnmonet.get(listRazdel.get(real_pos))==0){
			    		nnmonet.set(listRazdel.get(real_pos),1);
                        new updatemonet_base().execute(listRazdel.get(real_pos));
			    	}else{
			    	  Intent intent = new Intent(MonetActivity.this, AddMonetActivity.class);
			    	  intent.putExtra("an.osintsev.sngcoins.kol_monet", nnmonet.get(listRazdel.get(real_pos)));
					intent.putExtra("an.osintsev.sngcoins.name_monet", namelist.get(listRazdel.get(real_pos)).toString() + " " + year.get(listRazdel.get(real_pos)).toString());
					startActivityForResult(intent, listRazdel.get(real_pos));
			    	}
			      }
				});
		
	        holder.image.setImageDrawable(GetImageDrawable(listRazdel.get(real_pos)));
	        holder.name.setText(namelist.get(listRazdel.get(real_pos)).toString());
	        
	        holder.myear.setText(year.get(listRazdel.get(real_pos)).toString());
	        
	        if (dvor.get(listRazdel.get(real_pos))!= null) {
	            holder.mdvor.setText(dvor.get(listRazdel.get(real_pos)).toString());
	        }else{
	            holder.mdvor.setText("");
	        }	       
	        holder.count.setText(nnmonet.get(listRazdel.get(real_pos)).toString());
	        // Exactly one of the three backgrounds applies: one for a count above 1, one for a
	        // count below 1, and one for exactly 1.
	        if(nnmonet.get(listRazdel.get(real_pos))>1){
	        	holder.count.setBackgroundResource(R.drawable.buttonedit1);
	        }
	        if(nnmonet.get(listRazdel.get(real_pos))<1){
	        	holder.count.setBackgroundResource(R.drawable.buttonedit2);
	        }
	        if(nnmonet.get(listRazdel.get(real_pos))==1){
	        	holder.count.setBackgroundResource(R.drawable.buttonedit0);
	        }
	        
	        holder.imageByi.setOnClickListener(new View.OnClickListener() 
	        {			    
	        	public void onClick(View v) 
	        	{
							  Intent intent = new Intent(Intent.ACTION_VIEW);	        		
							  String text;
		        		// The stored auction text is used when present. Otherwise the text is the
		        		// country plus the shown name, year and mint. Either way it is URI-encoded
		        		// and appended to the buyhttp resource.
		        		if(s_auk.get(listRazdel.get(real_pos)).toString().equals("")){
					        	text=Country+" "+holder.name.getText().toString()+" "+holder.myear.getText().toString()+" "+holder.mdvor.getText().toString();
					        }else{
					        	text=s_auk.get(listRazdel.get(real_pos)).toString();
					        }
					  intent.setData(Uri.parse(getResources().getString(R.string.buyhttp)+Uri.encode(text)+"&partner=PARTNER_ID"));
					  startActivity(intent);
	        	}
	        });

		        // raritet 1 shows the computed price. raritet 2 shows a fixed text, copy or
		        // rarity, chosen by quality 9. Every other value shows the computed price, or the
		        // face-value text when the catalog price is exactly "0".
		        switch (raritet.get(listRazdel.get(real_pos))){
		    		case 1:{
		    			holder.image.setBackgroundResource(R.drawable.image2);
				        holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(listRazdel.get(real_pos)).toString(),nquality.get(listRazdel.get(real_pos)),s_myprice.get(listRazdel.get(real_pos)).toString())
				        		);
				        holder.pri.setTextColor(getResources().getColor(R.color.Black));
		    	    }
		    		break;
		    		case 2:{
						if(nquality.get(listRazdel.get(real_pos))==9){
			    			 holder.image.setBackgroundResource(R.drawable.image3);
						        holder.pri.setText(getResources().getString(R.string.price_copy));
						        holder.pri.setTextColor(getResources().getColor(R.color.Black));
				    		}else{
				    			 holder.image.setBackgroundResource(R.drawable.image3);
							        holder.pri.setText(getResources().getString(R.string.price_rar));
							        holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
				    		}
		    	    }
		    		break;
		    		default:{
		    			holder.image.setBackgroundResource(R.drawable.image1);
		    			if(!price.get(listRazdel.get(real_pos)).equals("0")){
		    			 holder.pri.setText(getResources().getString(R.string.price)+" "+GetPrice(price.get(listRazdel.get(real_pos)).toString(),nquality.get(listRazdel.get(real_pos)),s_myprice.get(listRazdel.get(real_pos)).toString())
							 );}
		    			else{
		    				holder.pri.setText(getResources().getString(R.string.price_nom));	
		    		  }
					      holder.pri.setTextColor(getResources().getColor(R.color.Black));
		    	    }
		    		break;
		    		
		    	}
			
				// A row with its own price is always drawn green, whatever colour the raritet
				// switch chose.
				if(!s_myprice.get(listRazdel.get(real_pos)).equals("")){
					holder.pri.setTextColor(getResources().getColor(R.color.Green));
				}
		        
		        // INVISIBLE keeps the price's space in the layout, so rows keep the same height
		        // whether prices are shown or not.
		        if(showprice){
		        	holder.pri.setVisibility(View.VISIBLE);	        	
		        }else{
		        	holder.pri.setVisibility(View.INVISIBLE);
		        }
		        
			return convertView;
        }

		
    }

	/**
	 * Reads all coins of id_subgeneral into freshly created parallel lists. It runs on the
	 * create_base background thread, so errors are shown through runOnUiThread.
	 */
	private void fillData() {
		String query;
		try {
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);				
			}
			database = dbOpenHelper.openDataBase();
			namelist=new ArrayList<String>();
			dvor=new ArrayList<String>();
			year=new ArrayList<String>();
			price=new ArrayList<String>();
			idlist=new ArrayList<Integer>();

			raritet=new ArrayList<Integer>();
			nnmonet=new ArrayList<Integer>();
			nquality=new ArrayList<Integer>();

			s_comment=new ArrayList<String>();
			s_myprice=new ArrayList<String>();
			s_auk=new ArrayList<String>();
			s_pic_revers=new ArrayList<String>();

			String band="";
			if(b_rar==false){
				// When rarities are switched off, raritet 2 rows never load, so neither the list
				// nor the export can show them.
				band=" and raritet!=2 ";
			}

		   // Example: for id_subgeneral 7 with rarities hidden, the condition reads
		   // "id_subgeneral=7 and raritet!=2". The column named by NAME gives the localized name,
		   // and the ORDER BY clause is the NameSort entry at TypeSortMoney.
		   query="select _id,"+NAME+",raritet,price,year,value,dvor,quality,coment,myprice,auk,pic_revers from monets where id_subgeneral="+id_subgeneral+band+" ORDER BY "+this.getResources().getStringArray(R.array.NameSort)[TypeSortMoney];

			Cursor cursor;
			 
			 cursor=database.rawQuery(query, null);
			 while (cursor.moveToNext()) {
				 
				 int val=cursor.getInt(cursor.getColumnIndex("_id"));
				 nnmonet.add(cursor.getInt(cursor.getColumnIndex("value")));
				 idlist.add(val);
				 raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
				 namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
				 dvor.add(cursor.getString(cursor.getColumnIndex("dvor")));
				 price.add(cursor.getString(cursor.getColumnIndex("price")));
				 
				 year.add(cursor.getString(cursor.getColumnIndex("year")));
				 nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
				 String s=cursor.getString(cursor.getColumnIndex("coment"));
				 // The comment, myprice and auk are normalized to an empty string; dvor and
				 // pic_revers may hold null.
				 if(s==null) {
					 s="";
				 }
				 s_comment.add(s);
				 s=cursor.getString(cursor.getColumnIndex("myprice"));
				 s_myprice.add(s==null?"":s);

				 s=cursor.getString(cursor.getColumnIndex("auk"));
				 s_auk.add(s==null?"":s);

				 s=cursor.getString(cursor.getColumnIndex("pic_revers"));
				 s_pic_revers.add(s);

			}
			 cursor.close();
		} catch (final Throwable e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MonetActivity.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			// Runs on both success and failure, so no connection stays open after loading.
			CloseDB();

		}

	}
	
	/**
	 * Reads the subsection name used as the activity title. If several rows match, the last one
	 * wins. If none match, nametilt stays null.
	 */
	private void fillTilt() {
		String query;
		
		try {
		if(path==0) {
			dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
		}else{
			dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);				
		}
		database = dbOpenHelper.openDataBase();
		
		query="select "+NAME+" from subgeneral where _id="+id_subgeneral;
		
		Cursor cursor;
		 
		 cursor=database.rawQuery(query, null);
		 while (cursor.moveToNext()) {
			 nametilt=cursor.getString(cursor.getColumnIndex(NAME));	
		}
		 cursor.close();
		} catch (final Throwable e) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(MonetActivity.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			CloseDB();

		}

	}
	

	/**
	 * TypeSelectMoney 0 keeps every row, 1 only count 0, 2 count above 0, and 3 count above 1. Any
	 * other value leaves the list empty. Example: counts [0, 2, 1] with mode 3 give [1].
	 */
	private void applyFilter() {
		listRazdel.clear();
		switch (TypeSelectMoney){
		case 0:{
			for (int buf = 0; buf < nnmonet.size(); buf++) {       			
      			listRazdel.add(buf);
      		}
    	}
		break;
		case 1:{
			for (int buf = 0; buf < nnmonet.size(); buf++) {       			
      			if(nnmonet.get(buf)==0){
      				listRazdel.add(buf);
      			}
      		}
    	}
		break;
		case 2:{
			for (int buf = 0; buf < nnmonet.size(); buf++) {       			
      			if(nnmonet.get(buf)>0){
      				listRazdel.add(buf);
      			}
      		}
    	}
		break;
		case 3:{
			for (int buf = 0; buf < nnmonet.size(); buf++) {       			
      			if(nnmonet.get(buf)>1){
      				listRazdel.add(buf);
      			}
      		}
    	}
		break;
		}

	}
	
	/**
	 * Builds the price text shown in a row. An empty catalog price returns null. An own price wins
	 * and is shown as typed. Otherwise the catalog price is converted and, for quality 9, replaced
	 * by the copy text.
	 */
	private String GetPrice(String catalogPrice,int quality,String myPrice){
		String result=null;
		
		if(catalogPrice.equals("")){			
	        	return result;
	        }
		if (!myPrice.equals("")) {
        	result=myPrice.toString();
        	// The dollar sign is added only when prices are not shown in roubles.
        	return (b_pricerub==true)?result:result+"$";
        }
		float rate=(b_pricerub==true)? Float.parseFloat(valuedollar):1;

	        	if(quality!=9) {
					result = Float.toString((Float.parseFloat(catalogPrice)*rate));
				}
	        	else{
	        		result=getString(R.string.copy);
	        	}

				if((b_pricerub==true)&&(quality!=9)){
					// Example: catalog "2.5" at rate "65" gives 162.5, which rounds half-up to one
					// decimal, "162.5". Without the rouble setting the rate is 1 and the result is
					// "2.5$".
					result=new BigDecimal(result).setScale(1, BigDecimal.ROUND_HALF_UP)+"";
				}
	         
	           	// The nested conditional adds "$" only when prices are not in roubles and quality
	           	// is not 9, so the copy text never gets a sign.
	           	result+=(b_pricerub==false)?(quality!=9)?"$":"":"";
	        
	        return result;
	}
	/**
	 * Gives the starting value for the price editor. It follows GetPrice but adds no sign, returns
	 * "0" for quality 9, and rounds rouble prices to whole numbers.
	 */
	private String GetPriceEdite(String catalogPrice,int quality,String myPrice){
		String result=null;
		
		if(catalogPrice.equals("")){			
	        	return result;
	        }
		if (!myPrice.equals("")) {
        	result=myPrice.toString();
        	return result;
        }
		float rate=(b_pricerub==true)? Float.parseFloat(valuedollar):1;

	        	if(quality!=9) {
					result = Float.toString((Float.parseFloat(catalogPrice)*rate));
				}
	        	else{
	        		result="0";
	        	}
	           
				if((b_pricerub==true)&&(quality!=9)){
					// Example: "2.5" at rate "65" gives 162.5, which rounds half-up with scale 0
					// to "163". Without the rouble setting the unrounded float text "2.5" is
					// returned.
					result=new BigDecimal(Float.parseFloat(result)).setScale(0, BigDecimal.ROUND_HALF_UP)+"";
				}
	        
	        return result;
	}
	
	/**
	 * Loads the asset named after the row's pic_revers value plus ".gif". It is called from
	 * getView on the UI thread, so a failure can show a Toast directly and return null, leaving
	 * the row without an image.
	 */
	private Drawable GetImageDrawable(int id_monet){
		Drawable d = null;
		 InputStream ims;
		 try{
			 ims = getAssets().open(s_pic_revers.get(id_monet)+".gif");
		        // загружаем как Drawable
		        Drawable loaded = Drawable.createFromStream(ims, null);
		        ims.close();
		        d = loaded;
		 }catch(Throwable e){
			 Toast.makeText(MonetActivity.this, getString(R.string.errorimg) + e.toString() , Toast.LENGTH_LONG)
					.show();
		 }
		 return d;
	}
	
	
	/**
	 * Writes one count inside a transaction. setTransactionSuccessful is reached only if execSQL
	 * succeeds, so endTransaction commits the update or rolls it back. The inner catch reports SQL
	 * errors and the outer catch reports failures to open the database.
	 */
	private void SetCountMonet(int id_row,int count){
		String query="update monets set value="+Integer.toString(count)+ " WHERE _id="+Integer.toString(id_row);
		try {
			
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);				
			}
			database = dbOpenHelper.openDataBase();

						try {
							database.beginTransaction();
							database.execSQL(query);
							database.setTransactionSuccessful();

						} catch (final SQLException sqle) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MonetActivity.this, sqle.toString(), Toast.LENGTH_LONG)
											.show();
								}
							});

						} finally {
							database.endTransaction();

						}
		} catch (final Throwable e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MonetActivity.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			CloseDB();

		}
		
	}
	
	/**
	 * Same pattern as SetCountMonet, for the quality column. Both values are ints, so they are
	 * concatenated into the statement directly.
	 */
	private void SetQualityMonet(int id_row,int quality){
		String query="update monets set quality="+Integer.toString(quality)+ " WHERE _id="+Integer.toString(id_row);
		try {

			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);				
			}
			database = dbOpenHelper.openDataBase();

						try {
							database.beginTransaction();
							database.execSQL(query);
							database.setTransactionSuccessful();

						} catch (final SQLException sqle) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MonetActivity.this, sqle.toString(), Toast.LENGTH_LONG)
											.show();
								}
							});

						} finally {
							database.endTransaction();

						}
		} catch (final Throwable e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MonetActivity.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			CloseDB();

		}
		
	}
	
	
	/**
	 * The comment is passed as a bound argument. String.valueOf turns a null comment into the text
	 * "null" before it is stored.
	 */
	private void SetCommentMonet(int id_row,String comment){
		String query="update monets set coment=? WHERE _id="+Integer.toString(id_row);
		try {

			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);				
			}
			database = dbOpenHelper.openDataBase();

						try {
							database.beginTransaction();
							database.execSQL(query, new Object[]{String.valueOf(comment)});
							database.setTransactionSuccessful();

						} catch (final SQLException sqle) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MonetActivity.this, sqle.toString(), Toast.LENGTH_LONG)
											.show();
								}
							});

						} finally {
							database.endTransaction();

						}
		} catch (final Throwable e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MonetActivity.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			CloseDB();

		}
		
	}

	/**
	 * Same bound-argument update as SetCommentMonet, for the myprice column; here too a null value
	 * is stored as "null".
	 */
	private void SetMypriceMonet(int id_row,String myPrice){
		String query="update monets set myprice=? WHERE _id="+Integer.toString(id_row);
		try {

		   if (path==0) {
		   dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);

		   }else{
		   dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
		   }
		   database = dbOpenHelper.openDataBase();

						try {
							database.beginTransaction();
							database.execSQL(query, new Object[]{String.valueOf(myPrice)});
							database.setTransactionSuccessful();

						} catch (final SQLException sqle) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MonetActivity.this, sqle.toString(), Toast.LENGTH_LONG)
											.show();
								}
							});

						} finally {
							database.endTransaction();

						}
		} catch (final Throwable e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MonetActivity.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG)
							.show();
				}
			});
		} finally {
			CloseDB();

		}
		
	}



	/**
	 * The parameter is a data index. The new count must already be in nnmonet, because the task
	 * reads it back from there.
	 */
	private class updatemonet_base extends
	AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
    		if(mAdapter!=null) {
       		// The filter runs again because a changed count can move the row into or out of the
       		// current selection.
       		applyFilter();
    			notifyData();
    		}    
    		
	    }	

		@Override
		protected Void doInBackground(Integer... params) {
			SetCountMonet(idlist.get(params[0]),nnmonet.get(params[0]));
			// A count of zero also resets quality to 0, both in the database and in memory, so the
			// quality icon is hidden.
			if(nnmonet.get(params[0])==0){
				SetQualityMonet(idlist.get(params[0]),0);
				nquality.set(params[0], 0);
			}
			return null;
		}

}
	
	/**
	 * Saves the quality already stored in nquality at the given data index, then redraws the list.
	 */
	private class updatequality_base extends
	AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
    		if(mAdapter!=null) {
                notifyData();
    		}    
    		
	    }	

		@Override
		protected Void doInBackground(Integer... params) {
			SetQualityMonet(idlist.get(params[0]),nquality.get(params[0]));
			
			return null;
		}

}
	
	
	/**
	 * Saves the comment already stored in s_comment at the given data index, then redraws the
	 * list.
	 */
	private class updatecomment_base extends
	AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
    		if(mAdapter!=null) {
                notifyData();
    		}    
    		
	    }	

		@Override
		protected Void doInBackground(Integer... params) {
			SetCommentMonet(idlist.get(params[0]),s_comment.get(params[0]));
			return null;
		}

}
	
	
	/**
	 * Saves the own price already stored in s_myprice at the given data index, then redraws the
	 * list.
	 */
	private class updateprice_base extends
		AsyncTask<Integer, Void, Void> {
	        @Override
	        protected void onPostExecute(Void result) {
	    		if(mAdapter!=null) {
	                notifyData();
	    		}    
	    		
		    }	

			@Override
			protected Void doInBackground(Integer... params) {
				SetMypriceMonet(idlist.get(params[0]),s_myprice.get(params[0]));
				return null;
			}

	}

	
	// обработка возврата
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the detail screen refreshes the marks. Any other result is ignored.
		if (requestCode == 11017) {
			if (resultCode == RESULT_OK) {
				UpdateMark();
			}
		}else if (requestCode == 50018) {
			// Repeats the onCreate check after a full-version screen returns. mega_mozg is not
			// touched, so ads and exchange stay as onCreate set them.
			mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);

			if(mozg==false) {
				int adsDay=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY),0);
				int adsMonth=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH),0);

				Calendar calendar = Calendar.getInstance();  // создаём обьект календаря
				Integer week = calendar.get(Calendar.WEEK_OF_YEAR);
				// в переменную day получаем день месяца
				Integer day = calendar.get(Calendar.DAY_OF_MONTH);

				if (week == adsMonth) {
					if (day == adsDay) {
						mozg = true;
					}
				}

			}
		}else {
			// Result code RESULT_OK carries a new count, 10 a quality, 13 a comment and 15 an
			// own price. Each value is first stored in memory, then saved by a background task
			// that reads it back by the same row index.
			if (data != null) {
			switch (resultCode) {
				case RESULT_OK:{
					// The extra name holds "kol.monet". When the extra is missing the -1 default
					// means nothing changes. The same happens for an export result, which also
					// reaches this switch.
					int count=data.getIntExtra("an.osintsev.sngcoins.kol.monet",-1);
					if(count!=-1) {
						nnmonet.set(requestCode,count);
						new updatemonet_base().execute(requestCode);
					} 
				} break;
				case 10:{
					int quality=data.getIntExtra("an.osintsev.sngcoins.quality",-1);
					if(quality!=-1) {
						nquality.set(requestCode,quality);
						new updatequality_base().execute(requestCode);
					} 
				} break;
				case 13:{
					String comment=data.getStringExtra("an.osintsev.sngcoins.comment");
					// The returned comment is stored even if it is null, and the save task then
					// writes it.
					s_comment.set(requestCode,comment);
						new updatecomment_base().execute(requestCode);

				} break;
				case 15:{// редактирование цены
					String myPrice=data.getStringExtra("an.osintsev.sngcoins.edite");
					s_myprice.set(requestCode,myPrice);
					new updateprice_base().execute(requestCode);

				} break;
			}
			}

			// This switch runs in the same else branch as the result-code switch above. Its one
			// case, 11013, is the export document chosen in onOptionsItemSelected.
			switch (requestCode){
				case 11013:{
					if (resultCode == RESULT_OK && data != null) {
						File outputFile;
						try {
							// The workbook is written to a local file first and then copied in 1 KB
							// chunks into the document the user picked.
							outputFile = FileUtil.from(this, data.getData());
							// The workbook goes to the local file that FileUtil.from returns for
							// the picked document. The copy step further down then writes that
							// file into the document.
							WritableWorkbook workbook = Workbook.createWorkbook(outputFile);
							WritableSheet sheet = workbook.createSheet("Page1", 0);

							Label label = new Label(0, 0, getResources().getString(R.string.name_monet));
							int column=0;

							// column advances only after a cell is added, so a failed header cell
							// makes the next header take the same column.
							try {
								sheet.addCell(label);
								column++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}

							label = new Label(column, 0, getResources().getString(R.string.dvor));
							try {
								sheet.addCell(label);
								column++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							}

							label = new Label(column, 0, getResources().getString(R.string.year));
							try {
								sheet.addCell(label);
								column++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							}

							label = new Label(column, 0, getResources().getString(R.string.Quality));
							try {
								sheet.addCell(label);
								column++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							}

							label = new Label(column, 0, getResources().getString(R.string.Count));
							try {
								sheet.addCell(label);
								column++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							}

							label = new Label(column, 0, getResources().getString(R.string.Comment));
							try {
								sheet.addCell(label);
								column++;
							} catch (RowsExceededException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							}


							// Exports only the rows the current filter shows, in list order. Data
							// rows start at row 1 because row 0 holds the headers.
							for (int buf = 0; buf < listRazdel.size(); buf++) {       			
								label = new Label(0, buf+1, namelist.get(listRazdel.get(buf)).toString());
								column=0;
								try {
									sheet.addCell(label);
									column++;
								} catch (RowsExceededException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								}
					
						        String mint="";
						        if (dvor.get(listRazdel.get(buf))!= null) {
						            mint=dvor.get(listRazdel.get(buf)).toString();
						        }					            
					            label = new Label(column, buf+1,mint);
					            try {
									sheet.addCell(label);
						            column++;
								} catch (RowsExceededException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								}
					            
					            label = new Label(column, buf+1,year.get(listRazdel.get(buf)).toString());
					            try {
									sheet.addCell(label);
						            column++;
								} catch (RowsExceededException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								}
					            
					            String qualityText="";
								// Quality codes become grade letters in the same order the list
								// uses for icons. Any code outside 1 to 9 becomes an empty cell.
								switch (nquality.get(listRazdel.get(buf))) {
					            case 1:
					            	qualityText = "G";
					                break;
					            case 2:
					            	qualityText = "VG";
					                break;
					            case 3:
					            	qualityText = "F";
					                break;
					            case 4:
					            	qualityText =  "VF";
					                break;
					            case 5:
					            	qualityText = "XF";
					                break;
					            case 6:
					            	qualityText = "UNC";
					                break;
					            case 7:
					            	qualityText =  "BU";
					                break;
					            case 8:
					            	qualityText = "Proof";
					                break;
					            case 9:
					            	qualityText = "Copy";
					                break;
					            default:
					            	qualityText = "";
									break;
					            }
					            label = new Label(column, buf+1,qualityText);
					            try {
									sheet.addCell(label);
						            column++;
								} catch (RowsExceededException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								}
					            
					            label = new Label(column, buf+1,nnmonet.get(listRazdel.get(buf)).toString());
					            try {
									sheet.addCell(label);
						            column++;
								} catch (RowsExceededException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								}
					            
					            String comment="";
					            if(s_comment.get(listRazdel.get(buf))!=null){
					            	comment=s_comment.get(listRazdel.get(buf)).toString();
					            }
					            label = new Label(column, buf+1,comment);
					            try {
									sheet.addCell(label);
						            column++;
								} catch (RowsExceededException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

									e.printStackTrace();
								}
					            
					}
							// write and close must both finish before the local file is complete
							// enough to copy. An IOException here shows an error and stops before
							// copying.
							workbook.write();
							try {
								workbook.close();
							} catch (WriteException e) {
								Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

								e.printStackTrace();
							}
				
						}
						catch (IOException e) 
			            {
							Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();

			            	e.printStackTrace();
			            	return;
			            }
						
						InputStream in = null;
						OutputStream out = null;
						try {

							out = getContentResolver().openOutputStream(
									data.getData());

							in = new FileInputStream(outputFile);

							// Copies in 1024-byte chunks until read returns -1. Both streams are
							// closed in finally, and a failure while closing is ignored.
							byte[] buffer = new byte[1024];
							int read;
							while ((read = in.read(buffer)) != -1) {
								out.write(buffer, 0, read);
							}
							Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();


						} catch (IOException e) {
							Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
						} finally {
							try {
								if (out != null) {
									out.close();
								}
								if (in != null) {
									in.close();
								}
							} catch (IOException e) {

							}
						}
					}

			break;
				}
			}

		}
 }

	/**
	 * Closes and nulls both fields, so a second call does nothing. It runs after every database
	 * operation and in onDestroy.
	 */
	public void CloseDB(){
		if (database != null){
    	    database.close();
    	    database = null;
    	   }
	    if(dbOpenHelper!=null){
	    	dbOpenHelper.close();
	    	dbOpenHelper = null;
	    }
	}


	/**
	 * Both full-version paths use request code 50018, so either return makes onActivityResult
	 * recompute mozg.
	 */
	private void GotoFullversionOnDay(){
			Intent intent = new Intent(MonetActivity.this, AdsShow.class);
			startActivityForResult(intent, 50018);
	}


	private void GotoFullversionBuy(){
			Intent intent = new Intent(MonetActivity.this, FullVersion.class);
			startActivityForResult(intent, 50018);
	}
	
	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK to the caller, with an empty intent.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		CloseDB();
		
		super.onDestroy();
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.monet, menu);
		// The exchange item is visible only if onCreate left b_showexchange true. That requires
		// the preference, a signed-in user and the stored flag.
		MenuItem item = menu.findItem(R.id.mexchange);
		if(b_showexchange){
			item.setVisible(true);
		}else{
			item.setVisible(false);
		}	      
	    return true;
	  }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// Кнопка ActionBar
				onBackPressed();
				return true;
			case R.id.mexchange:
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.autoexchangestr))
						.setMessage(getResources().getString(R.string.msg_exchangestr))
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								// Starts the upload at data index 0 and hides the item, so the
								// same screen cannot start a second run.
								exchange(0);
								item.setVisible(false);
							}
						}).create().show();

				return true;
			case R.id.mcount:
				// Falls through the switch to the final return true.
				monet_show();

				break;
			case R.id.mexcel:

				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/x-excel");

				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so day 5
				// of the third month gives a name that starts with "5_3_".
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String name = day + "_" + month + "_" + year;

				intent.putExtra(Intent.EXTRA_TITLE, name + ".xls");


				startActivityForResult(intent, 11013);


				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
	/**
	 * Uploads every loaded row, not just the filtered ones, one request at a time. The next index
	 * starts only from the success callback, so rows go in order. The first error shows an alert
	 * and ends the chain. An index at or past the list size stops it.
	 */
	private void exchange(final int pos){
		if(idlist.size()>0){
			if(pos<idlist.size()){
				final ProgressDialog WaitingDialog = new ProgressDialog(MonetActivity.this, R.style.MyAlertDialog);

				WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Progress shows as position over total; for example, the third of 40 rows shows
				// "3/40".
				WaitingDialog.setMessage(Integer.toString(pos+1)+"/"+Integer.toString(idlist.size()));
				WaitingDialog.setCancelable(false);
				WaitingDialog.show();

				String comment="";
				if(s_comment.get(pos)!=null){
					comment=s_comment.get(pos);
				}

					String razdel="";
				// The section name is taken only when id_general is a valid index into the
				// save_razdel array; otherwise it stays empty.
				if((id_general>=0)&&(id_general<getResources().getStringArray(R.array.save_razdel).length)) {
					razdel = getResources().getStringArray(R.array.save_razdel)[id_general];
				}
					String mygod=year.get(pos);
					String pr=price.get(pos).equals("")?"0":price.get(pos);
					// An empty catalog price counts as 0. If the countryname resource equals
					// "name_en" the price is sent as is; otherwise it is multiplied by the
					// valuecurrnecy integer resource.
					float myprice=(getResources().getString(R.string.countryname).equals("name_en"))?Float.parseFloat(pr):Float.parseFloat(pr)*getResources().getInteger(R.integer.valuecurrnecy);
					// A raritet 2 row with no price is sent with price -2 instead of 0.
					if((raritet.get(pos)!=null)&&(myprice==0)&&(raritet.get(pos) == 2)){
						myprice=-2;
					}
					if(dvor.get(pos)!=null){
						mygod+=" "+dvor.get(pos);
					}

				Map<String, Object> params = new HashMap<String, Object>();
				// Ids go up with the same 100000 offset that UpdateMark subtracts, so id 42 is
				// sent as 100042.
				params.put("idMonet",idlist.get(pos)+100000);
				params.put("NameMonet",namelist.get(pos));
				params.put("Pic",s_pic_revers.get(pos));
				params.put("Price",myprice);
				params.put("Razdel",razdel);
				params.put("YearMint",mygod);
				params.put("nnmonet",nnmonet.get(pos));
				params.put("CollectionCount",CollectionCount);
				params.put("UID",mAuth.getCurrentUser().getUid());
				// The have and want flags are set when the lower-cased comment contains the
				// matching marker word.
				if(comment.toLowerCase().contains("обмен"))
					params.put("have",1);
				else
					params.put("have",0);

				if(comment.toLowerCase().contains("ищу"))
					params.put("want",1);
				else
					params.put("want",0);

				params.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),
						getString(R.string.default_web_client_id).substring(4, 14))));

				ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetFond), params, new FunctionCallback<List<ParseObject>>() {

					public void done(List<ParseObject> masList, ParseException exception) {
						if (WaitingDialog != null) {
							if (WaitingDialog.isShowing()) {
								WaitingDialog.dismiss();
							}
						}
						if(exception!=null){
							MyCode.alert(exception.getMessage(),MonetActivity.this);


						}else{
							exchange(pos+1);
						}
					}
				});

			}
		}
	}
	private void monet_show(){

		final AlertDialog.Builder ad=new AlertDialog.Builder(this);
    	
    	ad.setTitle(R.string.Nalichie);
                // A one-element array, so the choice listener can change the value the confirm
                // button reads. The choice is applied and saved only on confirm; cancel leaves
                // TypeSelectMoney as it was.
                final int[] choice={TypeSelectMoney};
                ad.setNegativeButton(android.R.string.cancel, null);
                ad.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int arg1) 
                      {
                    	  TypeSelectMoney=choice[0];
                    	  SharedPreferences.Editor userEditor = sp.edit();
                    	  userEditor.putString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), Integer.toString(TypeSelectMoney));
                    	  // commit writes the choice synchronously, and the list is filtered again
                    	  // only if the adapter already exists.
                    	  userEditor.commit();
                    	if(mAdapter!=null){
                    		applyFilter();
                    		notifyData();
                    	}
                      }
                    });
                
                ad.setSingleChoiceItems(this.getResources().getStringArray(R.array.monet_style), TypeSelectMoney,new DialogInterface.OnClickListener() 
        		{
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                   choice[0]=which;               	 
                    }
                });
        		
    ad.create().show();
	}
}
