/*
 * Shows a grid of collection sections (countries, unrecognised states, search, summary tables,
 * full version) once a bundled SQLite database has been copied or updated. onCreate applies the
 * language setting and resolves the stored database path code. It then either asks for a location
 * through ShowSD or starts create_base, which attaches myAdapter and the click listener when it
 * finishes. mBool says which of the 18 sections are visible, and myAdapter rebuilds listRazdel,
 * the map from grid position to section index, from it. The tables section opens only with mozg
 * set or after a rewarded ad, whose state lives in reklama.
 */
package an.osintsev.sngcoins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivityOld extends AppCompatActivity {

	private GridView gridview;
	private ExternalDbOpenHelper dbOpenHelper;
	private SharedPreferences mSettings;
	private SharedPreferences sp;
	private myAdapter mAdapter;
	private RewardedAd mAd;
	/**
	 * Indexed by section number 0 to 17, in parallel with mName and mBool; the three icon arrays
	 * differ only at index 16.
	 */
	private Integer[] mThumbIds = {
			R.drawable.azer, R.drawable.armen, R.drawable.bel, R.drawable.kaz, R.drawable.kirgiz, R.drawable.mol,
			R.drawable.taj, R.drawable.turk, R.drawable.uz, R.drawable.uk, R.drawable.lat, R.drawable.lit,
			R.drawable.est, R.drawable.geo, R.drawable.nonrepub, R.drawable.find, R.drawable.table,
			R.drawable.fullver};

	/**
	 * Icon set used for section 16 while no ad is loaded (reklama 0).
	 */
	private Integer[] fThumbIds = {
			R.drawable.azer, R.drawable.armen, R.drawable.bel, R.drawable.kaz, R.drawable.kirgiz, R.drawable.mol,
			R.drawable.taj, R.drawable.turk, R.drawable.uz, R.drawable.uk, R.drawable.lat, R.drawable.lit,
			R.drawable.est, R.drawable.geo, R.drawable.nonrepub, R.drawable.find, R.drawable.wbtable,
			R.drawable.fullver};

	/**
	 * Icon set used for section 16 while a loaded ad is waiting (reklama 1).
	 */
	private Integer[] rThumbIds = {
			R.drawable.azer, R.drawable.armen, R.drawable.bel, R.drawable.kaz, R.drawable.kirgiz, R.drawable.mol,
			R.drawable.taj, R.drawable.turk, R.drawable.uz, R.drawable.uk, R.drawable.lat, R.drawable.lit,
			R.drawable.est, R.drawable.geo, R.drawable.nonrepub, R.drawable.find, R.drawable.rtable,
			R.drawable.fullver};

	/**
	 * Names by section index; the adapter's getString reaches them through listRazdel, not by grid
	 * position.
	 */
	String[] mName = {"Азербайджан", "Армения", "Беларусь", "Казахстан", "Киргизия", "Молдова", "Таджикистан",
			"Туркменистан", "Узбекистан", "Украина", "Латвия", "Литва", "Эстония", "Грузия", "Непризнанные",
			"Поиск", "Сводные таблицы", "Полная версия"};
	/**
	 * Ad state: 0 no ad held, 1 ad loaded and ready, 2 reward earned. It is kept only in memory,
	 * so a new activity instance starts at 0 again.
	 */
	int reklama = 0;
	/**
	 * Read from the typemozg key in mysettings; when true the full title is shown, section 17 is
	 * hidden and the tables open without an ad.
	 */
	boolean mozg = false;
	/**
	 * Counts failed ad loads and stops automatic retries at 5; it is reset only when a loaded ad
	 * fails to show.
	 */
	private int error = 0;
	/**
	 * Grid position to section index, rebuilt on every getCount call; getView and the click
	 * listener read it.
	 */
	private ArrayList<Integer> listRazdel;
	private final String DB_NAME = "sng.db";
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_TYPEMOZG = "typemozg";

	static class ViewHolderMain {
		ImageView image;
	}

	public class myAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Walks mBool in index order, counting the true flags and recording their indices.
		 * Example: with only 0, 3 and 16 true it returns 3 and sets listRazdel to [0, 3, 16], so
		 * position 2 shows the tables section.
		 */
		public int getCountRazdel() {
			listRazdel  = new ArrayList<>();
			int i, ret = 0;
			for (i=0;i<mBool.length;i++) {
				if (mBool[i]) {
					ret++;
					listRazdel.add(i);
				}
			}
			return ret;
		}

		public int getCount() {
			return getCountRazdel();
		}

		/**
		 * No item objects exist; the position itself is the item and the id.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}


		public String getString(int position) {
			return mName[listRazdel.get(position)];
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderMain holder;
			// A new view is inflated only when none is recycled; the holder in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.general_colection, null);
				holder = new ViewHolderMain();
				holder.image = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMain) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.grid2);
			holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);
			// Only the tables tile (section 16) changes its icon: rThumbIds (rtable) while an ad is
			// loaded and fThumbIds (wbtable) while none is. Once mozg is set or the reward is earned,
			// it uses the normal icon.
			if (!mozg && listRazdel.get(position) == 16 && reklama != 2) {
				if (reklama == 1) holder.image.setImageResource(rThumbIds[listRazdel.get(position)]);
				else holder.image.setImageResource(fThumbIds[listRazdel.get(position)]);
			} else {
				holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);
			}

			return convertView;
		}


	}
	/**
	 * One visibility flag per section, filled from the default preferences in onCreate and again
	 * in onActivityResult.
	 */
	final boolean[] mBool = new boolean[18];
	/**
	 * Parsed from a string resource; adjustGridView divides the base column width by it.
	 */
	float dpi = 1.0f;
	/**
	 * Only-UB preference: when true, section 7 is hidden and typecollection becomes 1.
	 */
	boolean b_ub = false;
	/**
	 * Passed to Colection as an extra: 1 when b_ub is set, otherwise 0.
	 */
	int typecollection = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as a string; -1 means unset and is resolved from the ilang resource, where "0"
		// gives 0 and anything else gives 1. Only 1 selects English; every other value selects
		// Russian.
		int typelang = Integer.parseInt(sp.getString(getString(
				R.string.APP_PREFERENCES_TYPELANG), "-1"));
		if (typelang==-1) {
			typelang=0;
			if (!getResources().getString(R.string.ilang).equals("0")) typelang = 1;
		}
	    final Configuration configuration = getResources().getConfiguration();
		if (typelang != 1) configuration.locale = new Locale("ru");
        else configuration.locale = Locale.ENGLISH;
    	getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

		// Path codes: -1 unknown, 0 internal, 1 external. For -1 or 0 the database file is looked
		// for in the app's databases directory. An unknown code with an existing file is saved as
		// 0, and a missing file forces -1 even when 0 was stored. Code 1 skips the check.
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		if (path<1) try {
			String fname = String.format("//data//data//%s//databases//", this.getPackageName().toString());
			File db = new File(fname, DB_NAME);
			if (db.exists()) {
				if (path == -1) {
					path = 0;
					SharedPreferences.Editor edit = mSettings.edit();
					edit.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), path);
					edit.commit();
				}
			} else {path = -1;}
		}
		catch (Throwable t) {path = -1;}
		gridview = (GridView) findViewById(R.id.gvMain);
		if (mozg) setTitle(getResources().getString(R.string.app_name_full));
		else setTitle(getResources().getString(R.string.app_name));

		b_ub = sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false);
		// Each section defaults to visible when its preference is absent.
		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
		mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
		mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
		mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
		mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true);
		mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
		mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true)&&(!b_ub);
		mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
		mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
		mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
		mBool[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
		mBool[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
		mBool[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true);
		// The unrecognised-states section shows if either of its two preferences is true.
		mBool[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true)||
				sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
		mBool[15] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
		mBool[16] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
		// The full-version tile is shown only while mozg is false.
		mBool[17] = !mozg; //Full Version
		dpi = Float.parseFloat(getResources().getString(R.string.dpi));
		if (b_ub) typecollection = 1;
		else typecollection = 0;
		// On API 23 and above the internal option is dropped from the dialog, so only external
		// storage can be offered there.
		if (path == -1) {
			if(Build.VERSION.SDK_INT >=23) checkinternal = false;
			ShowSD();
		}
		else (new create_base()).execute();
	}
	private int path = -1;
	/**
	 * This copies or updates the database off the UI thread. The grid adapter and click listener
	 * are attached when it finishes, also after a failed update.
	 */
	private class create_base extends AsyncTask <Void, Void, Void> {
		/**
		 * Indeterminate dialog created in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog WaitingDialog;
		@Override
		protected void onPreExecute()
		{
			if (WaitingDialog == null) WaitingDialog = ProgressDialog.show(MainActivityOld.this,
					getResources().getString(R.string.createhead),
					getResources().getString(R.string.createbody), true);
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after the background work, so the grid stays empty until the
			// database step ends, whether it succeeded or not.
			mAdapter=new myAdapter(MainActivityOld.this);
			gridview.setAdapter(mAdapter);
			adjustGridView();
			gridview.setOnItemClickListener(gridviewOnItemClickListener);
			if (WaitingDialog!=null) if (WaitingDialog.isShowing()) {
				WaitingDialog.dismiss();
				WaitingDialog = null;
			}
		}
		@Override
		protected Void doInBackground(Void... unused)
		{
			try {
				// Path 0 selects the two-argument constructor; any other value, including 1,
				// selects the three-argument one.
				if (path==0) dbOpenHelper = new ExternalDbOpenHelper(MainActivityOld.this, DB_NAME);
				else dbOpenHelper = new ExternalDbOpenHelper(MainActivityOld.this, DB_NAME, 0);
				dbOpenHelper.updateDataBase();
				// The helper is used only for the update, then closed and dropped; other
				// activities must open the database themselves.
				if (dbOpenHelper != null){
					dbOpenHelper.close();
					dbOpenHelper = null;
				}
			} catch (final Throwable t){
				// doInBackground runs off the UI thread, so the error toast is posted through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainActivityOld.this, getString(R.string.msgcreatebase) + t.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * Control which storage options ShowSD may list; onCreate clears checkinternal on API 23 and
	 * above.
	 */
	boolean checkinternal = true,checksd = true;
	/**
	 * Index into pathTypes, set to the preselected row and updated by each radio choice.
	 */
	int TypeSelectPath = 0;
	/**
	 * This asks where to keep the database. pathTypes maps each dialog row to a path code, and the
	 * last row starts out selected. If no location is available, only a toast is shown and the
	 * grid stays empty. Cancel closes the activity.
	 */
	private void ShowSD() {
		ArrayList <String> pathNames = new ArrayList<String>();
		final ArrayList <Integer> pathTypes = new ArrayList<Integer>();
		if (checkinternal)  {
			pathNames.add(getResources().getString(R.string.internal));
			pathTypes.add(0);
		}
		if (checksd && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			pathNames.add(getResources().getString(R.string.external));
			pathTypes.add(1);
		}
		String[] items = pathNames.toArray(new String[pathNames.size()]);
		// Example: with both options listed it is 1, so external is preselected; with one option
		// it is 0; with none it is -1.
		TypeSelectPath = (pathNames.size()-1);
		if (TypeSelectPath < 0) {
			Toast.makeText(this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();;
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.base_path);
		builder.setCancelable(false);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int which) {
				// The chosen code is stored before create_base starts, so the next launch skips
				// the dialog if the file check in onCreate passes.
				if (TypeSelectPath>=0) {
					SharedPreferences.Editor edit = mSettings.edit();
					edit.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), pathTypes.get(TypeSelectPath));
					edit.commit();
					path = pathTypes.get(TypeSelectPath);
				}
				if (path != -1) (new create_base()).execute();
			}
		});
		builder.setSingleChoiceItems(items, TypeSelectPath, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TypeSelectPath = which;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_old, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

	    case R.id.set:
			// onActivityResult ignores the request and result codes, so any activity started for a
			// result here (settings, FullVersion, BuyActivity) triggers a full reload of the
			// flags.
			startActivityForResult(new Intent(this, SettingActivity.class), 0);
	    	return true;
			case R.id.mhelp:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case R.id.mycol:
				startActivity(new Intent(this, MyCollection.class));
				return true;
	      default:
	          return super.onOptionsItemSelected(item);
	    }
	}

		@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
			// The assignment inside the condition updates b_ub and picks typecollection in one
			// step.
			if (b_ub = sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false)) typecollection = 1;
			else typecollection = 0;
			mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Azerbaijan), true);
			mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Armenia), true);
			mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Belarus), true);
			mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kazakhstan), true);
			mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Kyrgyzstan), true);
			mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Moldova), true);
			mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Tajikistan), true);
			mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Turkmenistan), true)&&(!b_ub);
			mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Uzbekistan), true);
			mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Ukraine), true);
			mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Latvia), true);
			mBool[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Lithuania), true);
			mBool[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Estonia), true);
			mBool[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Georgia), true);
			mBool[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true)||
						sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
			mBool[15] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
			mBool[16] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
			mBool[17] = !mozg;
			if (mozg) setTitle(getResources().getString(R.string.app_name_full));
			else setTitle(getResources().getString(R.string.app_name));
			// Refreshing the adapter makes the grid ask for the count again, which rebuilds
			// listRazdel from the new flags.
			if (mAdapter!=null) mAdapter.notifyDataSetChanged();
		}


	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Sections 0 to 13 open Colection with the section index and typecollection; 14, 15, 16
		// and 17 each have their own branch below.
		if (listRazdel.get(position)<14) {
			Intent intent = new Intent(MainActivityOld.this, Colection.class);
			intent.putExtra("an.osintsev.sngcoins.id_general", listRazdel.get(position));
			intent.putExtra("an.osintsev.sngcoins.typecollection", typecollection);
			startActivity(intent);
		}
		if (listRazdel.get(position)==14) {
			Intent intent = new Intent(MainActivityOld.this, Regular_im.class);
			startActivity(intent);
		}
		if (listRazdel.get(position)==15) {
			Intent intent = new Intent(MainActivityOld.this, FindActivity.class);
			startActivity(intent);
		}
		if (listRazdel.get(position)==16) {
			// The tables open directly only with mozg set or after a reward was earned this
			// session.
			if (mozg||reklama==2) {
				Intent intent = new Intent(MainActivityOld.this, TableList.class);
				startActivity(intent);
			} else {
				// No ad held: the dialog's positive button starts a load, which finishes
				// asynchronously. The icon then switches to the rThumbIds one, and a second tap
				// shows the ad. A single tap never runs both branches, because the dialog does not
				// change reklama at once.
				if (reklama == 0) {
					new AlertDialog.Builder(MainActivityOld.this)
							.setTitle(getResources().getString(R.string.razdelhead))
							.setMessage(getResources().getString(R.string.razdelshow))
							.setNegativeButton(getResources().getString(R.string.NotSend), null)
							.setPositiveButton(getResources().getString(R.string.OkSend), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									loadRewardedVideoAd();
								}
							}).create().show();
				}
				// Ad loaded: the callback is set before show so that showing, failing and
				// dismissing each clear mAd.
				if ((reklama == 1)&&(mAd!=null)) {
					mAd.setFullScreenContentCallback(new FullScreenContentCallback(){
						@Override
						public void onAdShowedFullScreenContent() {
							// Set the ad reference to null so you don't show the ad a second time.
							mAd = null;
						}
						// Resets error so the reload gets a full retry budget, and drops back to
						// the no-ad icon.
						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							mAd = null;
							error = 0;
							reklama = 0;
							loadRewardedVideoAd();
							if (mAdapter != null) mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							// Set the ad reference to null so you don't show the ad a second time.
							// Closed before the reward: back to the no-ad state, so the next tap
							// offers a new ad.
							mAd = null;
							if (reklama == 1) {
								reklama = 0;
								if (mAdapter != null) mAdapter.notifyDataSetChanged();
							}
						}
					});
					// Earning the reward sets reklama to 2. The refresh restores the normal icon,
					// and the next tap opens TableList.
					mAd.show(MainActivityOld.this, new OnUserEarnedRewardListener() {
						@Override
						public void onUserEarnedReward(RewardItem rewardItem) {
							reklama = 2;
							Toast.makeText(MainActivityOld.this, getResources().getString(R.string.msg_razdelshow), Toast.LENGTH_LONG).show();
							if (mAdapter != null) mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
		// Full-version tile, present only while mozg is false.
		if (listRazdel.get(position)==17) {
			// Known Play Store patching tools disable the regular purchase path
			boolean findpack = false;
			// Scans the installed packages for two specific package names; any exception leaves
			// findpack false.
			try {
				PackageManager pm = getPackageManager();
				List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
				for(int i = 0; i < list.size(); i++) {
					PackageInfo packageInfo = list.get(i);
					if ((packageInfo.packageName.toString().equals("cc.madkite.freedom"))) findpack = true;
					if ((packageInfo.packageName.toString().equals("com.dv.marketmod.installer"))) findpack = true;
				}
			} catch (Throwable t) {}
			// Without a match FullVersion starts with request code 13. With a match a toast is
			// shown, and BuyActivity starts only when the name string resource equals name_ru.
			if ((!findpack) && Build.VERSION.SDK_INT>=8) {
				Intent intent = new Intent(MainActivityOld.this, FullVersion.class);
				startActivityForResult(intent, 13);
			} else {
				Toast.makeText(MainActivityOld.this, "Google Play is not supported!", Toast.LENGTH_LONG).show();
				if (getResources().getString(R.string.name).equals("name_ru")) {
					Intent intent = new Intent(MainActivityOld.this, BuyActivity.class);
					startActivityForResult(intent, 13);
				}
			}
		}
		}
	};

	/**
	 * Example: with dpi 2.0 the column width is 170/2.0 = 85 px. AUTO_FIT picks the column count,
	 * and STRETCH_COLUMN_WIDTH spreads any leftover width across the columns.
	 */
	private void adjustGridView() {
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridview.setNumColumns(GridView.AUTO_FIT);
		int columnWidth = (int) (170/dpi);
		gridview.setColumnWidth(columnWidth);
	    int spacing = 10;
		gridview.setVerticalSpacing(spacing);
		gridview.setHorizontalSpacing(spacing);
	}
	/**
	 * This does nothing while an ad is already held. Otherwise every call makes one attempt; a
	 * failed load increments error, and automatic retries stop once it reaches 5.
	 */
	private void loadRewardedVideoAd() {
		// Skipping the load while mAd is set keeps repeated calls from replacing an ad that is
		// ready.
		if (mAd == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(this, getResources().getString(R.string.admobIDVideo),
					adRequest, new RewardedAdLoadCallback(){
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					mAd = null;
					reklama = 0;
					// Each failure re-calls this method at once. Example: starting from 0, the
					// fifth failure makes error 5 and ends the chain. A success does not reset
					// error, so later chains get fewer retries, but a tap on the dialog still
					// makes one attempt.
					error++;
					// Retry a limited number of times
					if (error < 5) loadRewardedVideoAd();
				}
				@Override
				public void onAdLoaded(RewardedAd rewardedAd) {
					// Storing the ad and setting reklama to 1 lets the next tap on the tables
					// section show it; the refresh swaps in the rThumbIds icon.
					mAd = rewardedAd;
					reklama = 1;
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
