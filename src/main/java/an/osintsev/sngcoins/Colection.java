/*
 * Shows a grid of the sub-groups that belong to one top-level id passed in the Intent, read from a
 * local SQLite file. Each cell has an asset image, a name, a checkbox and an owned/total coin
 * count. onCreate reads preferences and Intent extras, then a background task runs fillData,
 * fillTilt, fillallmonet and fillcountmonet in that order, and its completion attaches the
 * adapter, which reads five parallel lists by position. Tapping a cell opens MonetActivity, and a
 * RESULT_OK reply recounts only the owned coins. Every database method opens its own helper and
 * closes it through CloseDB in its finally block.
 */
package an.osintsev.sngcoins;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class Colection extends AppCompatActivity {
private final String DB_NAME="sng.db";
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private final  String ID="_id";
    /**
     * Column used for the display text. onCreate replaces this initial value with the string
     * resource R.string.name before any query runs.
     */
    private String NAME ="name_en";
    private final String APP_PREFERENCES_TYPEMOZG="typemozg";
    private final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;
    boolean mozg=false;
    private myAdapter mAdapter;
    SharedPreferences sp;
    /**
     * When true, coins with raritet 2 count in both totals. When false, both count queries append
     * " and raritet!=2 ".
     */
    boolean b_rar=true;
    /**
     * When true, every sub-group is listed whatever its pokaz flag, and the checkboxes are shown.
     * When false, only pokaz=1 rows appear and the checkboxes are hidden.
     */
    boolean b_check=false;
    /**
     * namelist, idlist and checklist are filled together row by row in fillData, so one index
     * refers to the same sub-group in all three lists.
     */
    private ArrayList<String> namelist;
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> checklist;
    
    /**
     * Holds one total per idlist entry, in idlist order, because each count query returns exactly
     * one row.
     */
    private ArrayList<Integer> allmonet; 
    /**
     * Same shape as allmonet but counts only coins with value>0. It is the only list rebuilt after
     * MonetActivity returns.
     */
    private ArrayList<Integer> countmonet;
    private GridView gridview;
    private int id_general;
    private String nametilt;
    /**
     * Divisor read from R.string.cdpi. Image and column sizes are 200/dpi and 100/dpi pixels, so a
     * dpi of 2 gives 100 by 50.
     */
    float dpi=1;
    /**
     * A value of 1 makes fillData keep only rows with ub=1. Any other value adds no such filter.
     */
    int typecollection=0;
/**
 * Read from preferences with a default of -1. Only 0 picks the two-argument helper constructor, so
 * -1 takes the other branch.
 */
private int path=-1;
/**
 * Kept so that onDestroy can tell whether the initial load is still running.
 */
private AsyncTask<Void, Void, Void> loader;
   @Override 
   public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
   actionBar.setHomeButtonEnabled(true);
   actionBar.setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.colection);
    mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    sp = PreferenceManager.getDefaultSharedPreferences(this);
    
    mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false);
    path=mSettings.getInt(this.getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

    b_rar=sp.getBoolean(this.getString(R.string.APP_PREFERENCES_RAR),true);    
   b_check=sp.getBoolean(this.getString(R.string.APP_PREFERENCES_SHOWCHECK),false); 
   
    dpi=Float.parseFloat(getResources().getString(R.string.cdpi));
    id_general=getIntent().getIntExtra("an.osintsev.sngcoins.id_general",-1);
    typecollection=getIntent().getIntExtra("an.osintsev.sngcoins.typecollection",0);
    NAME = getResources().getString(R.string.name);
    gridview = (GridView) findViewById(R.id.gvMain);
    // Started after setContentView and findViewById, so the grid exists when onPostExecute
    // attaches the adapter.
    loader = new create_base().execute();
    }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) 
   {
   switch (item.getItemId()) {
    case android.R.id.home:
    // The Up button in the action bar behaves exactly like Back.
    onBackPressed();
    return true;
    default:
    return super.onOptionsItemSelected(item);
    }
    } 
   /**
    * Must run after fillData because it loops over idlist. For each id it runs one count over
    * monets; for example, id 5 with b_rar false counts rows where id_subgeneral=5 and raritet!=2.
    */
   private void fillallmonet() 
   {
    allmonet=new ArrayList<Integer>();
    try {
    if(this.path==0)// внутренняя
    {
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
    }
    else { // внешняя
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
    }
    database = dbOpenHelper.openDataBase();
    String rar=" and raritet!=2 ";
    if(b_rar) rar="";
    for(int i=0;i<idlist.size();i++)
    {  
    String query = "select count("+ID+")"+"from "+"monets"+" where id_subgeneral="+Integer.toString(idlist.get(i))+rar;
    Cursor cursor = database.rawQuery(query, null);
    while (cursor.moveToNext()) {
    allmonet.add(cursor.getInt(0));
    }
    cursor.close();
    }
   } catch (final Throwable e) {
    runOnUiThread(new Runnable() {
    public void run() {
 Toast.makeText(Colection.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG).show();
  }
   });
  }
  finally{
   // CloseDB nulls both fields, so the next fill method builds a fresh helper.
   CloseDB();
   }
   }
   /**
    * Same loop as fillallmonet with value>0 added, so a sub-group where 3 of its 10 coins have
    * value>0 shows 3 here against 10 there. update_base also calls it to refresh the counts.
    */
   private void fillcountmonet() 
   {
   countmonet=new ArrayList<Integer>();
    try {
    if(this.path==0)// внутренняя
    {
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
    }
    else { // внешняя
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
    }
    database = dbOpenHelper.openDataBase();
    String rar=" and raritet!=2 ";
    if(b_rar) rar="";
    for(int i=0;i<idlist.size();i++)
    {  
    String query = "select count("+ID+")"+"from "+"monets"+" where id_subgeneral="+Integer.toString(idlist.get(i))+" and value>0"+rar;
    Cursor cursor = database.rawQuery(query, null);
    while (cursor.moveToNext()) {
     countmonet.add(cursor.getInt(0));
    }
    cursor.close();
    }
   } catch (final Throwable e) {
    runOnUiThread(new Runnable() {
    public void run() {
 Toast.makeText(Colection.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG).show();
  }
   });
  }
  finally{
   CloseDB();
   }
   }
   /**
    * Rebuilds the three parallel lists from subgeneral, ordered by _id ascending. The count
    * methods follow idlist, so their lists line up with the same order.
    */
   private void fillData() 
   {
     namelist=new ArrayList<String>();
     idlist=new ArrayList<Integer>();
     checklist=new ArrayList<Integer>();
    try {
    if(this.path==0)// внутренняя
    {
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
    }
    else { // внешняя
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
    }
    database = dbOpenHelper.openDataBase();
    // Example: id_general 7, b_check false and typecollection 1 give the filter "(id_general=7 and
    // pokaz=1 and ub=1)".
    String pokaz=" and pokaz=1";
    if(b_check) pokaz="";
    String ub=" and ub=1";
    if(this.typecollection!=1) ub="";
    String query = "select "+ID+","+NAME+",pokaz"+" from "+"subgeneral"+" where ("+"id_general="+Integer.toString(
        id_general)+pokaz+ub+")"+" ORDER BY _id ASC";
    Cursor cursor = database.rawQuery(query, null);
    while (cursor.moveToNext()) {
     idlist.add(cursor.getInt(cursor.getColumnIndex(ID)));
     namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
     checklist.add(cursor.getInt(cursor.getColumnIndex("pokaz")));
 }
 cursor.close();
   } catch (final Throwable e) {
    runOnUiThread(new Runnable() {
    public void run() {
     Toast.makeText(Colection.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG).show();
     }
     });
  }
  finally{
    CloseDB();
    }
    } 
   /**
    * Stores the name of the general row whose _id equals id_general for use as the screen title.
    * If no row matches, nametilt stays null; if several match, the last one wins.
    */
   private void fillTilt() 
   {
   try {
    if(this.path==0)// внутренняя
    {
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
    }
    else { // внешняя
    dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
    }
    database = dbOpenHelper.openDataBase();
    String query = "select "+NAME+" from "+"general"+" where "+ID+"="+Integer.toString(id_general);
    Cursor cursor = database.rawQuery(query, null);
    while (cursor.moveToNext()) {
    nametilt=cursor.getString(cursor.getColumnIndex(NAME));
    }
    cursor.close();
     } catch (final Throwable e) {
    runOnUiThread(new Runnable() {
    public void run() {
    Toast.makeText(Colection.this, getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG).show();
   }
 });
}
finally{
CloseDB();
}
  }
 /**
  * Loads assets/titul/<id>.gif, so id 12 reads "titul/12.gif". It is called from getView on the
  * main thread, which is why it can show a Toast directly. On failure it returns null and the
  * ImageView is left empty.
  */
 private Drawable GetImageDrawable(int id_sub_general)
  {
     Drawable dr = null;
    try {
    InputStream ims = getAssets().open("titul/"+Integer.toString(id_sub_general)+".gif");
    dr = Drawable.createFromStream(ims, null);
    ims.close();
    } catch (final Throwable e) { 
      Toast.makeText(this, getResources().getString(R.string.errorimg)+ e.toString(), Toast.LENGTH_LONG).show();
    }
  return dr;
  }
  /**
   * The count comes from namelist, and both the item and its id are just the position.
   */
  public class myAdapter extends BaseAdapter
  {
  private LayoutInflater mLayoutInflater;
  public myAdapter(Context context) {
  mLayoutInflater = LayoutInflater.from(context);
   }
 public int getCount() {
  return namelist.size();
  }
 public Object getItem(int position) {
  return position;
   }
 public long getItemId(int position) {
  return position;
   }
 public String getString(int position) 
  {
   return namelist.get(position).toString();
  }
  /**
  * Что надо делать с каждым пунктом списка
  */
 public View getView(final int position, View convertView, ViewGroup
  parent) {
  ViewHolderCollection holder;
 // A recycled view carries its holder as its tag, so findViewById runs only when a cell is first
 // inflated.
 if (convertView == null) {
 /**
 * Заполняем список из нашего дизайна
 */
              
  convertView = mLayoutInflater.inflate(R.layout.item_colection, null);
   holder = new ViewHolderCollection();
  holder.image = (ImageView) convertView.findViewById(R.id.icon);
  holder.date = (TextView) convertView.findViewById(R.id.date);
  holder.monet = (TextView) convertView.findViewById(R.id.nnmon);
  holder.Ccheck=(CheckBox) convertView.findViewById(R.id.check);
  
  convertView.setTag(holder);
   } 
   else {
    holder = (ViewHolderCollection) convertView.getTag();
               }
               // Visibility is set on every bind because a recycled cell keeps whatever state it
               // had before.
               if(b_check) holder.Ccheck.setVisibility(View.VISIBLE); 
               else holder.Ccheck.setVisibility(View.GONE);  
               holder.image.setImageDrawable(GetImageDrawable(idlist.get(position)));
               holder.image.setMinimumWidth((int) (200 /
                                dpi));
               holder.image.setMinimumHeight((int) (100 /
 dpi));
               holder.date.setText(namelist.get(position).toString());
               // The checked state is reset on every bind so that a recycled checkbox does not
               // show the previous cell's value.
               if(checklist.get(position)==1) holder.Ccheck.setChecked(true); 
               else holder.Ccheck.setChecked(false);  
               
// The listener is replaced on every bind so that it captures the current position. It writes pokaz
// to the database first, then updates checklist so that later rebinds match the stored value.
holder.Ccheck.setOnClickListener(new View.OnClickListener() {
  public void onClick(View v) {
    int check=0;
    if(holder.Ccheck.isChecked()) 
    {
    check=1; 
       }
    SetCheck(idlist.get(position),check);
    checklist.set(position,check);
  }
});
 
 // For example, 3 owned of 10 shows "3/10" with the buttonedit2 background, and 10 of 10 gets
 // buttonedit1. intValue compares the numbers themselves, not the Integer objects.
 holder.monet.setText(countmonet.get(position).toString()+
   "/"+allmonet.get(position).toString());
     if(countmonet.get(position).intValue()==allmonet.get(position).intValue()) 
              { 
               holder.monet.setBackgroundResource(R.drawable.buttonedit1); 
          }
               else 
              { 
             holder.monet.setBackgroundResource(R.drawable.buttonedit2); 
}               
                return convertView;
}
  }

  /**
   * Sends the tapped sub-group id and the general id. Request code 11002 must match the check in
   * onActivityResult.
   */
  private AdapterView.OnItemClickListener gridviewOnItemClickListener = new  
  AdapterView.OnItemClickListener() {
  public void onItemClick(AdapterView<?> a, View v, int position, long id) {
   Intent intent = new Intent(Colection.this, MonetActivity.class);
   intent.putExtra("an.osintsev.sngcoins.id_subgeneral", idlist.get(position));
   intent.putExtra("an.osintsev.sngcoins.id_general",id_general);
   startActivityForResult(intent, 11002); 
   }
  };
 static class ViewHolderCollection {
  ImageView image;
  TextView date;
  TextView monet;
  CheckBox Ccheck;
  }
  /**
   * AUTO_FIT fits as many columns of width 200/dpi as the screen allows, and STRETCH_COLUMN_WIDTH
   * hands the leftover width to the columns.
   */
  private void adjustGridView()
    {
    gridview.setNumColumns(GridView.AUTO_FIT);
    gridview.setVerticalSpacing(15);
    gridview.setHorizontalSpacing(15);
    int colW=(int) (200 / dpi);
    gridview.setColumnWidth(colW);
    gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
  }
  /**
   * Writes pokaz (0 or 1) for one sub-group inside a transaction, and is called from the checkbox
   * click on the main thread. endTransaction in the inner finally commits only if
   * setTransactionSuccessful was reached.
   */
  private void SetCheck(int id, int val)
  {
    try {
     if(this.path==0)// внутренняя
     {
      dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
     }
     else { // внешняя
      dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
     }
    database = dbOpenHelper.openDataBase();
    String sqlQuery = "update subgeneral set pokaz="+Integer.toString(val)+" WHERE _id="+Integer.toString(id);
   try{
     database.beginTransaction();
     database.execSQL(sqlQuery);
     database.setTransactionSuccessful();
    }
     catch (final SQLException e) {
    runOnUiThread(new Runnable() {
    public void run() {
     Toast.makeText(Colection.this, e.toString(), Toast.LENGTH_LONG).show();
  }
  });
  }
   finally{
  database.endTransaction();
     }
   } catch (final Throwable e) {
  Toast.makeText(this,getString(R.string.error_iformation) + e.toString(), Toast.LENGTH_LONG).show();
   }
    finally{
   CloseDB();
   }
  }    
  /**
   * doInBackground fills every list before onPostExecute builds the adapter, so getView never runs
   * on lists that are still empty.
   */
  private class create_base extends AsyncTask<Void, Void, Void> {
  ProgressDialog WaitingDialog;
  @Override
  protected Void doInBackground(Void... params) 
  {
    fillData();
    fillTilt();
    fillallmonet();
   fillcountmonet();
    return null;
  }
  @Override
  protected void onPreExecute() {
   // An indeterminate progress dialog shown on the main thread before the queries start and
   // dismissed in onPostExecute.
   WaitingDialog = ProgressDialog.show(
   Colection.this, // Контекст
   getResources().getString(R.string.mycollectionhead), // Заголовок
   getResources().getString(R.string.createbody), // Сообщение
   true // Прогресс неопределен,обозначается как "бегущие секунды"
    );
   }
  @Override
 protected void onPostExecute(Void result) { 
 // The title stays unset (null) if fillTilt found no row.
 Colection.this.setTitle(nametilt);
 mAdapter = new myAdapter(Colection.this);
   // Привяжем массив через адаптер к GridView
   gridview.setAdapter(mAdapter);
  adjustGridView();
  gridview.setOnItemClickListener(gridviewOnItemClickListener);
    if(WaitingDialog != null)
    if(WaitingDialog.isShowing())
    WaitingDialog.dismiss();

  }
   }  
  
      /**
       * doInBackground does nothing, so the recount and notifyDataSetChanged both run in
       * onPostExecute on the main thread. The mAdapter check skips the refresh if the initial load
       * has not finished.
       */
      private class update_base extends AsyncTask<Void, Void, Void> {
  @Override
  protected Void doInBackground(Void... params) 
  {
    return null;
  }
  @Override
    protected void onPostExecute(Void result) { 
     if (mAdapter != null) {
        fillcountmonet();
        mAdapter.notifyDataSetChanged();
    }
  }
   }  
        @Override
protected void onActivityResult(int requestCode,
   int resultCode, Intent data) {
 super.onActivityResult(requestCode, resultCode,
   data);
 // Only an OK reply from the coin screen opened with request code 11002 triggers a recount.
 if(requestCode==11002&&resultCode==RESULT_OK) 
          {
        new update_base().execute();

        }
}
/**
 * Closes the database, then the helper, and nulls each one, so a second call does nothing more.
 */
public void CloseDB(){
if(database!=null)
{ 
   database.close(); 
   database=null;
}
 if(dbOpenHelper!=null)
{
dbOpenHelper.close();
dbOpenHelper=null;
}
 }
@Override
protected void onDestroy() {
// A load still running closes the database itself and is cancelled, so its result does not
// reach this finished screen.
if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) loader.cancel(false);
else CloseDB();
super.onDestroy();
  }
}
