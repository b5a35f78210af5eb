/*
 * Shows a grid of republic icons filtered by the user's settings and opens the collection screen
 * for the one tapped. onCreate reads the preferences: the ONLYUB flag sets typecollection to 1 or
 * 0, and three switches fill mBool, one per index of the parallel arrays mThumbIds, mID and
 * republicNames. Each call to getCount rebuilds listRazdel, the indices of enabled entries.
 * getView and the click listener map a grid position through listRazdel back into the arrays.
 * Column width is scaled by the cdpi resource.
 */
package an.osintsev.sngcoins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Regular_im extends AppCompatActivity {

	/**
	 * Parallel arrays: index i in each, and in mBool, refers to the same republic, so all must
	 * keep the same length.
	 */
	private Integer[] mThumbIds = { R.drawable.trans, R.drawable.karabah, R.drawable.abkhazia};
	private Integer[] mID = { 14, 15,16};
	private String[] republicNames = {"Приднестровье","Карабах","Абхазия"};

	private GridView gridview;
	private myAdapter mAdapter;
	private SharedPreferences mSettings;
	private SharedPreferences sp;  
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
	boolean mozg=false;
    float dpi=1;
	/**
	 * Per-index enabled flags, each defaulting to true when its preference is unset.
	 */
	final boolean[] mBool={false,false,false};
	int typecollection=0;
	boolean b_ub=false;
	/**
	 * Indices of enabled entries. getView and the click listener index into it, so getCount must
	 * build it before they run.
	 */
	private ArrayList<Integer> listRazdel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.regular);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		sp = PreferenceManager.getDefaultSharedPreferences(this);

        mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
		b_ub=sp.getBoolean(getString(R.string.APP_PREFERENCES_ONLYUB), false);
		// Sent to Colection as the typecollection extra.
		if (b_ub) typecollection=1;
		else typecollection=0;

		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Transnistria), true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Karabakh), true);
		mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_Abhazia), true);

		setTitle(getResources().getString(R.string.nonrepublic));

		dpi=Float.parseFloat(getResources().getString(R.string.cdpi));

		// Создаем новый адаптер
		gridview = (GridView) findViewById(R.id.gvMainRegular);
		mAdapter = new myAdapter(this);
		gridview.setAdapter(mAdapter);

        adjustGridView();
		gridview.setOnItemClickListener(gridviewOnItemClickListener);
	}
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		/**
		 * Counts the enabled flags and, as a side effect, replaces listRazdel with their indices.
		 * Example: mBool {true,false,true} gives a count of 2 and listRazdel [0,2], so grid
		 * position 1 shows mThumbIds[2].
		 */
		public int getCountRazdel() {
			int count=0;
			listRazdel= new ArrayList<Integer>();
			for (int i=0;i < mBool.length; i++){
				if (mBool[i]){
					count++;
					listRazdel.add(i);
				}
			}
			return count;
		}


		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return getCountRazdel();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public String getString(int position) {
			return republicNames[position];
		}
		//Процедура вывода элементов в сетке 
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { //View не пришла проинициалиируем ее
				convertView = mLayoutInflater.inflate(R.layout.general_colection, null);		
			}
			// The background is set on every bind, so recycled cells get it too.
			convertView.setBackgroundResource(R.drawable.grid2);
			ImageView iv = (ImageView) convertView.findViewById(R.id.icon);			
			iv.setImageResource(mThumbIds[listRazdel.get(position)]);
			return convertView;
		}
	}


		private void adjustGridView() {
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridview.setNumColumns(GridView.AUTO_FIT);

				// Example: a cdpi of 2 gives columns 85 px wide; AUTO_FIT then places as many
				// columns as the width allows.
				gridview.setColumnWidth((int)(170 / dpi));
				gridview.setVerticalSpacing(10);
				gridview.setHorizontalSpacing(10);

		}

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(Regular_im.this, Colection.class);
			// Maps the grid position to the republic id. For example, position 1 with listRazdel
			// [0,2] sends mID[2], which is 16.
			intent.putExtra("an.osintsev.sngcoins.id_general", mID[listRazdel.get(position)]);
			intent.putExtra("an.osintsev.sngcoins.typecollection", typecollection);
			startActivity(intent);
		}
	};

	/**
	 * Finishes straight away and returns to the previous activity.
	 */
	public void onBackPressed() {
		finish();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
	
}
