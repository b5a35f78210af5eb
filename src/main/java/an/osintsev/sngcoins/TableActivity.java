/*
 * Shows one country's coins as a grid of years by denominations, backed by an SQLite database, and
 * lets the user edit a cell or export the grid as an Excel file. onCreate reads the section and
 * the display settings. create_base then loads that section's coins into five parallel lists off
 * the UI thread, and CreateTable draws the grid from them while filling csvlist. Tapping a cell
 * opens AddActivity under request code 11008; its result updates the lists, update_base writes
 * that one row back and the grid is redrawn. The export menu asks for a target document under
 * 11006 and writes csvlist into it.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Keeps one section's data in memory between the background load, the drawing and the edit round
 * trip, so the lists must be loaded or updated before CreateTable runs.
 */
public class TableActivity extends AppCompatActivity {

	/**
	 * table holds the year rows; header holds the single row of denomination labels and is rebuilt
	 * together with table.
	 */
	TableLayout table,header;
	/**
	 * Opened anew by each background task and released by CloseDB, which also runs from onDestroy.
	 */
	private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Parallel lists filled by FillDate: entry k of each list describes the same monets row, and
     * idlist holds that row's _id. The edit flow passes k as id_monet, so the lists must keep
     * their order between opening AddActivity and handling its result.
     */
    private ArrayList <Integer> idlist;
    private ArrayList <Integer> raritetlist;
    private ArrayList <Integer> valuelist;
    private ArrayList <Integer> qualitylist;
    private ArrayList <String> commentlist;
	/**
	 * general._id of the shown section, read from the launching intent and used as the filter in
	 * FillDate.
	 */
	private static int id_general;
	/**
	 * Indexes nomlist, yearlist, collist, yearsize, nomsize and the razdel_table title array, and
	 * picks the export file prefix; it is -1 when the extra is missing.
	 */
	private int id_position;
	/**
	 * Column labels for each section, in the order used by the header row and by every export row.
	 */
	private String [][] nomlist={
			{"1q","3q","5q","10q","20q","50q"},
			{"1","3","5","10","20","50","100","200","500"},
			{"1k","2k","5k","10k","20k","50k","1Br","2Br"},
			{"1","2","3","5","10","20","50","100","200"},
			{"1t","10t","50t","1S","3S","5S","10S"},
			{"1b","5b","10b","25b","50b","1L","2L","5L","10L"},
			{"1d","2d","5d","10d","20d","25d","50d","1S","3S","5S"},
			{"1t","2t","5t","10t","20t","50t","1m","2m","500m","1000m"},
			{"1","3","5","10","20","50","100","200","500","1000"},
			{"1k","2k","5k","10k","25k","50k","1H","2H","5H","10H"},
			{"1s","2s","5s","10s","20s","50s","1Ls","2Ls","5Ls"},
			{"1c","2c","5c","10c","20c","50c","1Lt","2Lt","5Lt","10Lt"},
			{"1","2","3","5","10","20","25","50","1KR","2KR"},
			{"1t","2t","5t","10t","20t","50t","1L","2L"},
			{"1k","5k","10k","25k","50k","1P","3P","5P","10P"}
	};
	/**
	 * Row labels for each section, top to bottom; an empty string still produces a row, just with
	 * a blank label.
	 */
	private String [][] yearlist={
			//АЗЕРБАЙДЖАН-------------------------------------------------------------------------------
			{"2023","2021","2006","1993","1992","1992Al"},
			//АРМЕНИЯ
			{"2023","2004","2003","1994","luma","1994"},//6
			//БЕЛОРУССИЯ
			{"2009"},//1
			//КАЗАХСТАН
			{"2023","2022","2021","2020","2019","2018","2017","2016","","2015","2014","2013","2012","2011","2010","2007","2006","2005","2004","2002","2000","1997","1993","тиын","Br","Cu"},//26
			//КЫРГЫЗСТАН-------------------------------------------------------------------------------
			{"2009","2008"},//2
			//МОЛДОВА-----------------------------------------------------------------------------------
			{"2024","2023","2022","2021","2020","2018","2017","2016","2015","2013","2012","2011","2010","2008","2006","2005","2004","2003","2002","2001","2000","1999","1998","1997","1996","1995","1993","1992"},//28
			//ТАДЖИКИСТАН-------------------------------------------------------------------------------
			{"2023","2022","2020","2019","2018","2017","2015","2011","2006","2006Н","2001"},//11
			//ТУРКМЕНИСТАН---------------------------------------------------------------------------
			{"2010","2009","1999","1993"},//4
			//УЗБЕКИСТАН----------------------------------------------------------------------------
			{"2022","2018","2001","2000","1999","1998","1997","тийин","1994","...","PM"},//11
			//УКРАИНА----------------------------------------------------------------------------
			{"2024","2023","2022","2021","2020","2019","2018","2016","2015","2014","2013","2013Н","2012","2011","2010","2009","2008","2007","2006","2005","2004","2003","2002","2001","2000","1996","1995","1994","1993","1992"},//30
			//Латвия
			{"2009","2008","2007","2006","2005","2003","2000","1999","1997","1992","","1939","1938","1937","1935","1932","1931","1929","1928","1926","1925","1924","1923","1922"},//24
			//Литва
			{"2014","2013","2012","2011","2010","2009","2008","2007","2006","2003","2002","2001","2000","1999","1998","1997","1991","","1936","1925"},//20
			//ЭСТОНИЯ
			{"2008","2007","2006","2004","2003","2002","2001","2000","1999","1998","1997","1996","1995","1994","1993","1992","1991","","1939","1936","1935","1934","1931","1930","1929","1928","Mark","1926","1925","1924","1922"},//31
			//ГРУЗИЯ-------------------------------------------------------------------------------
			{"2006","1993"},//2
			//ПМР---------------------------------------------------------------------------------
			{"2023","2022","2020","2019","2014","2005","2005М","2002","2000"}//9
	};
	/**
	 * collist[section][row][column] holds the monets._id shown in a cell, or -1 where there is no
	 * coin. For each section the row count must equal yearlist's length, and each row needs at
	 * least as many entries as nomlist has labels, because CreateTable indexes all three with the
	 * same j and i. Example: section 2 has the single row "2009", and collist[2][0][0] is 1063
	 * under the header "1k".
	 */
	private int [][][] collist={
			//АЗЕРБАЙДЖАН-------------------------------------------------------------------------------
			{{2113,-1,2114,-1,-1,-1},{-1,-1,-1,1822,1719,1823},{0,1,4,6,10,14},{-1,-1,3,-1,9,13},{-1,-1,2,-1,7,11},{-1,-1,-1,5,8,12}},
			//АРМЕНИЯ
			{{-1,-1,-1,2033,2034,2035,2036,2037,2038},{-1,-1,-1,27,-1,-1,-1,-1,-1},{-1,-1,-1,-1,22,23,24,25,26},{18,19,20,21,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1},{-1,-1,-1,15,16,17,-1,-1,-1}},//6
			//БЕЛОРУССИЯ
			{{1063,1064,1065,1066,1067,1068,1069,1070}},
			//КАЗАХСТАН
			{{2125,2126,-1,2127,2128,2129,2130,2131,2132}, // 2023
					{-1,-1,-1,-1,2123,2124,1971,1972,-1},//2022
					{1968,1969,-1,1970,1730,1689,1690,1691,1729},//2021
					{1612,-1,-1,1613,1542,1543,1544,1545,1546},//2020
					{1413,-1,-1,1415,1416,1417,1418,1419,-1},//2019
					{1295,-1,-1,1296,1297,1298,1299,-1,-1},//2018
					{1225,-1,-1,1226,1227,1228,1229,-1,-1},//2017
					{1185,-1,-1,1187,1188,1189,1190,-1,-1},//2016
					{-1,-1,-1,1186,-1,-1,-1,-1,-1},//ПРОБА 2016
					{945,-1,-1,1023,947,948,1024,-1,-1},//2015
					{63,-1,-1,78,946,99,-1,-1,-1},//2014
					{62,-1,-1,77,89,98,-1,-1,-1},//2013
					{61,-1,-1,76,88,97,-1,-1,-1},//2012
					{60,-1,-1,75,87,96,-1,-1,-1},//2011
					{-1,-1,-1,74,86,95,-1,-1,-1},//2010
					{-1,-1,-1,-1,-1,-1,104,109,-1},//2007
					{-1,65,-1,73,85,94,103,108,-1},//2006
					{874,64,-1,72,84,-1,-1,107,-1},//2005
					{59,-1,-1,71,83,-1,-1,106,-1},//2004
					{58,-1,-1,70,82,93,102,105,-1},//2002
					{57,-1,-1,69,81,92,101,-1,-1},//2000
					{56,-1,-1,68,80,91,100,-1,-1},//1997
					{55,-1,66,67,79,90,-1,-1,-1},//1993
					{-1,-1,-1,-1,-1,-1,-1,-1,-1},//ТИЫН
					{-1,50,-1,51,52,53,54,-1,-1},//Br
					{-1,1205,-1,1206,1207,1208,1209,-1,-1}
			},
			//КЫРГЫЗСТАН-------------------------------------------------------------------------------
			{{-1,-1,-1,-1,-1,-1,116},{110,111,112,113,114,115,-1}},
			//МОЛДОВА-----------------------------------------------------------------------------------
			{{-1,-1,-1,-1,-1,2121,2122,-1,-1},{-1,-1,2119,2120,-1,-1,-1,1962,-1},{-1,-1,-1,-1,-1,1827,1828,-1,-1},{-1,1824,1825,1826,-1,-1,-1,-1,-1},{-1,-1,1548,1549,-1,1550,1567,-1,-1},{-1,1465,1466,1467,-1,1301,1302,1303,1304},{1247,1248,1249,1250,-1,-1,-1,-1,-1},{-1,1140,1141,1142,-1,-1,-1,-1,-1},{-1,949,950,951,-1,-1,-1,-1,-1},{1139,148,163,178,-1,-1,-1,-1,-1},{-1,147,-1,177,-1,-1,-1,-1,-1},{-1,1,162,176,-1,-1,-1,-1,-1},{-1,146,161,175,-1,-1,-1,-1,-1},{-1,145,160,174,183,-1,-1,-1,-1},{133,144,159,173,-1,-1,-1,-1,-1},{-1,143,158,172,182,-1,-1,-1,-1},{132,142,157,171,-1,-1,-1,-1,-1},{-1,141,156,170,181,-1,-1,-1,-1},{-1,140,155,169,-1,-1,-1,-1,-1},{-1,139,154,168,-1,-1,-1,-1,-1},{131,138,153,167,-1,-1,-1,-1,-1},{-1,137,-1,166,-1,-1,-1,-1,-1},{-1,-1,152,-1,-1,-1,-1,-1,-1},{-1,-1,151,-1,180,-1,-1,-1,-1},{130,136,150,-1,-1,-1,-1,-1,-1},{129,135,149,165,-1,-1,-1,-1,-1},{128,134,-1,164,179,-1,-1,185,-1},{-1,-1,-1,-1,-1,184,-1,-1,-1}},
			//ТАДЖИКИСТАН-------------------------------------------------------------------------------
			{{-1,-1,-1,-1,1963,-1,1964,1965,1966,1967},{-1,-1,-1,-1,-1,-1,1860,1861,1862,1863},{-1,-1,-1,1625,1626,-1,1627,1628,1629,1630},{1468,1469,1423,1424,1425,-1,1426,1427,1428,1429},{-1,-1,-1,1421,1355,-1,1422,1356,1357,1358},{-1,-1,1323,1324,1325,-1,1326,1327,-1,-1},{-1,-1,1143,1144,1145,-1,1146,-1,-1,-1},{201,202,203,204,205,-1,206,207,-1,-1},{-1,-1,194,195,196,198,200,-1,-1,-1},{-1,-1,-1,-1,-1,197,199,-1,-1,-1},{-1,-1,186,187,188,189,190,191,192,193}},
			//ТУРКМЕНИСТАН---------------------------------------------------------------------------
			{{-1,-1,-1,-1,-1,-1,229,230,-1,-1},{223,224,225,226,227,228,-1,-1,-1,-1},{-1,-1,-1,-1,-1,197,199,-1,221,222},{216,-1,217,218,219,220,-1,-1,-1,-1}},
			//УЗБЕКИСТАН------------------------------------------------------------------------------------
			{{-1,-1,-1,-1,-1,-1,-1,-1,-1,1864},{-1,-1,-1,-1,-1,1359,1360,1361,1362,-1},{-1,-1,250,255,-1,-1,-1,-1,-1,-1},{246,-1,-1,254,-1,-1,-1,-1,-1,-1},{245,-1,249,253,-1,-1,-1,-1,-1,-1},{244,-1,248,252,-1,-1,-1,-1,-1,-1},{243,-1,247,251,-1,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},{231,232,233,234,235,236,-1,-1,-1,-1},{-1,-1,-1,237,238,239,-1,-1,-1,-1},{-1,-1,-1,240,241,242,-1,-1,-1,-1}},
			//УКРАИНА-------------------------------------------------------------------------------
			{{-1,-1,-1,-1,-1,-1,2140,2141,2142,-1},{-1,-1,-1,-1,-1,2009,2003,2005,2008,2139},{-1,-1,-1,2138,-1,-1,2002,2004,2007,-1},{-1,-1,-1,-1,-1,-1,2001,1705,2006,1706},{-1,-1,-1,-1,-1,-1,1569,1631,-1,1570},{-1,-1,-1,1494,-1,-1,1495,1496,1497,-1},{-1,-1,-1,-1,-1,1568,1321,1322,-1,-1},{1126,1128,1129,1130,1131,1132,1133,-1,-1,-1},{1125,1127,315,333,349,974,975,-1,-1,-1},{280,298,314,332,348,365,381,-1,-1,-1},{279,297,313,331,347,363,379,-1,-1,-1},{-1,-1,-1,-1,-1,364,380,-1,-1,-1},{278,296,312,330,346,362,379,-1,-1,-1},{277,295,311,329,345,361,378,-1,-1,-1},{276,294,310,328,344,360,377,-1,-1,-1},{275,293,309,327,343,359,376,-1,-1,-1},{274,292,308,326,342,358,375,-1,-1,-1},{273,291,307,325,341,357,-1,-1,-1,-1},{272,290,306,324,340,356,374,-1,-1,-1},{271,289,305,323,-1,-1,373,-1,-1,-1},{270,288,304,322,-1,-1,372,-1,-1,-1},{269,287,303,321,339,355,371,-1,-1,-1},{268,286,-1,320,-1,-1,370,-1,-1,-1},{267,285,302,319,338,354,369,-1,-1,-1},{266,-1,-1,-1,-1,-1,-1,-1,-1,-1},{265,284,301,318,337,353,368,-1,-1,-1},{-1,-1,-1,-1,336,352,367,-1,-1,-1},{264,283,300,317,335,351,-1,-1,-1,-1},{-1,282,-1,-1,-1,-1,-1,-1,-1,-1},{263,281,299,316,334,350,366,-1,-1,-1}},
			////Латвия
			{{-1,406,410,-1,415,418,-1,425,-1},{401,-1,-1,412,-1,-1,421,-1,-1},{400,405,409,-1,414,417,420,-1,-1},{-1,404,408,-1,-1,-1,-1,-1,-1},{399,-1,-1,-1,-1,-1,-1,-1,-1},{398,-1,-1,-1,-1,-1,-1,424,-1},{-1,403,-1,-1,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,423,-1},{397,-1,-1,-1,-1,-1,-1,-1,-1},{396,402,407,411,413,416,419,422,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1},{928,934,-1,-1,-1,-1,-1,-1,-1},{927,1152,-1,-1,-1,-1,-1,-1,-1},{926,933,-1,-1,-1,-1,-1,-1,-1},{925,-1,-1,-1,-1,-1,-1,-1,-1},{924,932,-1,-1,-1,-1,-1,-1,944},{-1,-1,-1,-1,-1,-1,-1,-1,943},{-1,-1,-1,-1,-1,-1,-1,-1,942},{923,931,-1,-1,-1,-1,-1,-1,-1},{922,930,-1,-1,-1,-1,-1,941,-1},{-1,-1,-1,-1,-1,-1,-1,940,-1},{921,-1,-1,-1,-1,-1,939,-1,-1},{1149,1150,1151,-1,-1,-1,-1,-1,-1},{920,929,935,936,937,938,-1,-1,-1}},
			//Литва
			{{-1,-1,-1,467,481,493,507,521,533,-1},{-1,-1,-1,466,480,492,506,520,532,-1},{-1,-1,-1,465,479,491,505,519,531,-1},{-1,-1,-1,464,478,490,504,518,530,-1},{-1,-1,-1,463,477,489,503,517,529,-1},{-1,-1,-1,462,476,488,502,516,528,-1},{-1,-1,-1,461,475,-1,501,515,527,-1},{-1,-1,-1,460,474,-1,-1,-1,-1,-1},{-1,-1,-1,459,-1,-1,-1,-1,-1,-1},{-1,-1,-1,458,473,487,500,514,526,-1},{-1,-1,-1,-1,-1,-1,499,513,-1,-1},{-1,-1,-1,-1,-1,-1,498,512,-1,-1},{-1,-1,-1,457,472,486,497,511,525,-1},{-1,-1,-1,456,471,485,496,510,524,-1},{-1,-1,-1,455,470,484,495,509,523,-1},{-1,-1,-1,454,469,483,-1,-1,-1,-1},{450,451,452,453,468,482,494,508,522,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},{914,915,916,-1,-1,-1,-1,-1,917,918},{906,-1,907,908,909,910,911,912,913,-1}},
			//ЭСТОНИЯ
			{{-1,-1,-1,-1,561,569,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,573,-1,-1},{-1,-1,-1,-1,560,568,-1,572,581,-1},{-1,-1,-1,-1,-1,567,-1,571,-1,-1},{-1,-1,-1,-1,-1,566,-1,-1,580,-1},{-1,-1,-1,-1,559,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,579,-1},{-1,-1,-1,-1,-1,-1,-1,-1,578,-1},{-1,-1,-1,-1,-1,565,-1,-1,-1,-1},{-1,-1,-1,-1,558,-1,-1,-1,577,-1},{-1,-1,-1,-1,557,564,-1,-1,-1,-1},{-1,-1,-1,-1,556,563,-1,-1,-1,-1},{-1,-1,-1,552,-1,-1,-1,-1,576,-1},{-1,-1,-1,-1,555,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,575,-1},{-1,-1,-1,551,554,562,-1,570,574,-1},{-1,-1,-1,550,553,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},{884,-1,-1,-1,-1,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,890,-1,-1},{-1,-1,-1,-1,-1,888,-1,-1,-1,-1},{-1,885,-1,-1,-1,-1,-1,-1,891,-1},{-1,-1,-1,886,887,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1,892},{883,-1,-1,-1,-1,-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1,-1,889,912,-1,-1},{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},{895,-1,898,901,903,-1,-1,-1,-1,-1},{-1,-1,897,-1,902,-1,-1,-1,-1,-1},{894,-1,-1,900,-1,-1,-1,-1,-1,-1},{893,-1,896,899,-1,-1,-1,-1,-1,-1}},
			//ГРУЗИЯ-------------------------------------------------------------------------------
			{{-1,-1,-1,-1,-1,393,394,395},{387,388,389,390,391,392,-1,-1}},
			//ПМР---------------------------------------------------------------------------------
			{{-1,1979,1980,1981,1982,-1,-1,-1,-1},{-1,1975,1976,1977,1978,-1,-1,-1,-1},{-1,1811,1812,1813,1814,-1,-1,-1,-1},{-1,1517,1518,1519,1520,-1,-1,-1,-1},{-1,-1,-1,-1,-1,597,598,599,600},{-1,591,592,593,595,-1,-1,-1,-1},{-1,-1,-1,594,596,-1,-1,-1,-1},{-1,-1,-1,590,-1,-1,-1,-1,-1},{586,587,588,-1,589,-1,-1,-1,-1}}

	};
	/**
	 * For section 0 the year cell takes 0.16 and each of the six coin cells takes 0.14, so
	 * 0.16+6×0.14 = 1.0; on a 1080-pixel display that gives 172 pixels for the year and 151 per
	 * coin cell after truncation.
	 */
	private float [] yearsize={0.16f,0.10f,0.12f,0.10f,0.125f,0.10f,0.10f,0.10f,0.10f,0.10f,0.1f,0.1f,0.1f,0.12f,0.1f}; //проценты от ширины экрана для ячейки,содержащей год
	private float [] nomsize={0.14f,0.10f,0.11f,0.10f,0.125f,0.10f,0.09f,0.09f,0.09f,0.10f,0.09f,0.09f,0.09f,0.11f,0.1f}; //проценты от ширины экрана для ячейки
	/**
	 * Scratch outputs of GetValue, read by CreateTable right after each call; -1 in all three
	 * marks a cell without a coin.
	 */
	private int raritet=0;
	private int val=0;
	private int quality=0;
	String valuedollar="33";
    
    private final String DB_NAME="sng.db";
    boolean b_quality=true;
    
    private final String APP_PREFERENCES="mysettings";
    private final String APP_PREFERENCES_TYPEMOZG="typemozg";
    boolean mozg=false;
    boolean b_price=true;
    boolean b_tableprice=false;
    boolean b_pricerub=false;
	private int size_text=10;
    /**
     * mSettings is the named "mysettings" store (typemozg flag, base path, ruble value); sp is the
     * default preferences store that holds the display switches and the text size.
     */
    private SharedPreferences mSettings;
    SharedPreferences sp;
    int width=0;
    /**
     * -1 when nothing is stored. Only 0 selects the two-argument ExternalDbOpenHelper constructor;
     * any other value selects the three-argument one.
     */
    private int path=-1;
	/**
	 * Base row height, multiplied by dpi in onCreate.
	 */
	private int size_y=50;
	float dpi=1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives as android.R.id.home and is handled as back in
		// onOptionsItemSelected.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);		
		setContentView(R.layout.table_general); 
		
		// Created before the load task starts, since FillDate and CreateTable both use them
		// without null checks.
		idlist = new ArrayList<Integer>();
		raritetlist = new ArrayList<Integer>();
        valuelist = new ArrayList<Integer>();
        qualitylist=new ArrayList<Integer>();
        commentlist=new ArrayList<String>();
		csvlist=new ArrayList<>();
		
		table=(TableLayout)findViewById(R.id.table_main);
		header=(TableLayout)findViewById(R.id.table_header);
		// Both layouts get the same stretch and shrink settings, so header and body columns are
		// sized by the same rules.
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);
		header.setStretchAllColumns(true);
		header.setShrinkAllColumns(true);
		id_general=getIntent().getIntExtra(
				"an.osintsev.sngcoins.Table.id_general", -1);
		id_position = getIntent().getIntExtra(
				"an.osintsev.sngcoins.Table.position", -1);
		
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		
		mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG,false);
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
		valuedollar = mSettings.getString(getResources().getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), "33");
		b_quality=sp.getBoolean(getResources().getString(R.string.APP_PREFERENCES_QUALITY),true);
		b_price=sp.getBoolean(getResources().getString(R.string.APP_PREFERENCES_PRICE),true);
		b_tableprice=sp.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TABLEPRICE),false);
		b_pricerub=sp.getBoolean(getResources().getString(R.string.APP_PREFERENCES_PRICERUB),false);
		//размер текста
		size_text=Integer.parseInt(sp.getString(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT),"-1"));
		if (size_text==-1) size_text=Integer.parseInt(getResources().getString(R.string.size_text));//размер текста по умолчанию
		// Maps indexes 0–8 to sizes in sp; for example index 4 becomes 12, and any other value
		// becomes 10.
		switch (size_text)
		{
			case 0: size_text=6; break;
			case 1: size_text=8; break;
			case 2: size_text=9; break;
			case 3: size_text=10; break;
			case 4: size_text=12; break;
			case 5: size_text=14; break;
			case 6: size_text=16; break;
			case 7: size_text=20; break;
			case 8: size_text=24; break;
			default: size_text=10;
		};
		// R.string.dp holds a scale factor as text; with 2, rows become 50×2 = 100 pixels tall.
		dpi=Float.parseFloat(getResources().getString(R.string.dp));
		size_y=(int)(size_y*dpi);
		// Loading starts only after every setting is read, because CreateTable uses them in
		// onPostExecute.
		new create_base().execute();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.csv_menu, menu);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// home behaves as back; menucsv starts the export.
    	int id=item.getItemId();
		switch (id) {
		
			case android.R.id.home:
			    onBackPressed();
				return true;
			case R.id.menucsv:
				String country="";
				// Gives the file name an English prefix in the same section order as the data
				// tables; an index outside 0–14 leaves the prefix empty.
				switch (id_position)
				{
					case 0:
						country="Azerbaijan";
						break;
					case 1:
						country="Armenia";
						break;
					case 2:
						country="Belarus";
						break;
					case 3:
						country="Kazakhstan";
						break;
					case 4:
						country="Kyrgyzstan";
						break;
					case 5:
						country="Moldova";
						break;
					case 6:
						country="Tajikistan";
						break;
					case 7:
						country="Turkmenistan";
						break;
					case 8:
						country="Uzbekistan";
						break;
					case 9:
						country="Ukraine";
						break;
					case 10:
						country="Latvia";
						break;
					case 11:
						country="Lithuania";
						break;					
					case 12:
						country="Estonia";
						break;
					case 13: 
						country="Georgia";
						break;
					case 14:
						country="Transnistria";
						break;
				};
				// The user picks where the file goes, and the chosen Uri comes back to
				// onActivityResult under request code 11006.
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/x-excel");
				Calendar calendar=Calendar.getInstance();
				// Calendar.MONTH counts from 0, so January is written as 1; the suggested title is
				// country_day_month_year.xls.
				String month=Integer.toString(calendar.get(Calendar.MONTH)+1);
				intent.putExtra(Intent.EXTRA_TITLE, country+"_"+calendar.get(Calendar.DAY_OF_MONTH)+"_"+month+"_"+calendar.get(Calendar.YEAR)+".xls");
				startActivityForResult(intent, 11006);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Grid text rebuilt by every CreateTable call. Row 0 is an empty corner followed by the
     * denomination labels; each later row is a year label followed by the count, or an empty
     * string, for each cell. The export reads it as is, so the file matches the last drawn grid.
     */
    private ArrayList<ArrayList<String>> csvlist;
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		// 11006 is the export request from the menu.
		if (requestCode == 11006 && resultCode == Activity.RESULT_OK && resultData != null)
		{
			try
			{ 
				// The workbook is built in a local file, then copied into the chosen document.
				File file=FileUtil.from(this, resultData.getData());
				WritableWorkbook workbook = Workbook.createWorkbook(file);
				WritableSheet sheet=workbook.createSheet("Page1",0);
				// Entry j of csvlist row i becomes sheet column j, row i, because jxl's Label
				// takes the column first.
				for (int i=0; i<csvlist.size();i++)
				{
					for (int j=0; j<csvlist.get(i).size();j++)
					{
						Label label= new Label(j,i,csvlist.get(i).get(j));
						// A failed cell shows a toast and the loop goes on, so the remaining cells
						// are still written.
						try
						{
							sheet.addCell(label);
						}
						catch (RowsExceededException rr)
						{
							Toast.makeText(this,getResources().getString(R.string.errorany)+rr.toString(), Toast.LENGTH_LONG).show();
							rr.printStackTrace();
						}
						catch (WriteException e)
						{
							Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}
				// close runs in finally, so it happens even when write throws, and both finish
				// before the copy below reads the file.
				try
				{
					workbook.write();
				}
				finally
				{
					try
					{
						workbook.close();
					}
					catch (WriteException e)
					{
						Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				
				// copy the written file into the document chosen by the user
				OutputStream os=null;
				InputStream is=null;
				try
				{
					os = getContentResolver().openOutputStream(resultData.getData());
					is = new FileInputStream(file);
					// Copies in 1024-byte chunks until read returns -1; the success toast appears
					// only after the whole file is copied.
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1)
						os.write(buffer, 0, len);
					Toast.makeText(this,getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
				} finally
				{
					// Both streams are closed here whether or not the copy failed, and a failure
					// while closing is ignored.
					try {if (os != null) os.close(); if (is != null) is.close();} catch (IOException ie) {}
				}
			}
			catch (IOException e)
			{
				Toast.makeText(this,getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		// 11008 is the edit result from AddActivity, which a cell click starts.
		if (requestCode == 11008 && resultCode == Activity.RESULT_OK && resultData != null)
		{
			// index is the position in the parallel lists, not the monets._id; the click handler
			// sent it as id_monet.
			int kol=resultData.getIntExtra("an.osintsev.sngcoins.kol.monet", -1);
			int index=resultData.getIntExtra("an.osintsev.sngcoins.id_monet", -1);
			int quality=resultData.getIntExtra("an.osintsev.sngcoins.quality", -1);
			// A count of 0 resets the grade to 0, so a coin with no copies is stored without a
			// grade.
			if (kol==0) quality=0;
			String comment=resultData.getStringExtra("an.osintsev.sngcoins.comment");
			// The lists change before the database write, so the redrawn grid shows the new values
			// whatever the write does.
			valuelist.set(index,kol);
			qualitylist.set(index,quality);
			commentlist.set(index, comment);
			new update_base().execute(index);
		}
	}
    
    /**
     * Writes the one edited row, whose list index is params[0], then redraws the grid.
     */
    private class update_base extends AsyncTask<Integer,Void,Void>
    {
		@Override protected void onPostExecute(Void aVoid)  
		{
			// Runs on the UI thread after the update, whether or not the write succeeded.
			CreateTable();
		}

		@Override protected Void doInBackground(Integer... params)
		{
			try
            {
	            // Each update opens its own helper and database; the outer finally closes them
	            // again.
	            if (path==0) dbOpenHelper = new ExternalDbOpenHelper(TableActivity.this,DB_NAME);
	            else dbOpenHelper = new ExternalDbOpenHelper(TableActivity.this,DB_NAME,0);
	            database = dbOpenHelper.openDataBase();
	            // Parameters are bound in this order: comment, count, grade, then the monets._id
	            // from idlist at the same index.
	            String sql="update monets set coment=?,value=?,quality=? WHERE _id=?";
	            Object[] args=new Object[]{commentlist.get(params[0]),valuelist.get(params[0]),qualitylist.get(params[0]),idlist.get(params[0])};
	            try
	            {
	                // setTransactionSuccessful is reached only when execSQL returns, so
	                // endTransaction commits in that case and rolls back otherwise.
	                database.beginTransaction();
	                database.execSQL(sql,args);
	                database.setTransactionSuccessful();
	            } 
	            catch (final SQLException e) 
	            {
	            	// doInBackground runs off the UI thread, so toasts go through runOnUiThread.
	            	runOnUiThread(new Runnable()
	            	{
	                    @Override
	                    public void run()
	                    {
	                        Toast.makeText(TableActivity.this, e.toString(), Toast.LENGTH_LONG).show();
	                    }
					});
	            }
	            finally {database.endTransaction();}
            }
            catch (final Throwable e)
            {
            	// Any other failure, including opening the database, is reported the same way, and
            	// CloseDB runs in every case.
            	runOnUiThread(new Runnable()
            	{
                    @Override
                    public void run()
                    {
                        Toast.makeText(TableActivity.this, getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
                    }
            	});
            }
            finally {CloseDB();}
			return null;
		}  
    } 
    
    /**
     * Initial load: a modal progress dialog, FillDate in the background, then CreateTable on the
     * UI thread.
     */
    private class create_base extends AsyncTask<Void,Void,Void>
    {
    	ProgressDialog WaitingDialog;
		@Override protected void onPreExecute() 
		{
			// The final true makes the dialog indeterminate, since the load reports no progress.
			WaitingDialog=ProgressDialog.show(TableActivity.this, getResources().getString(R.string.tablehead), getResources().getString(R.string.createbody), true); 
		}
		
		@Override protected void onPostExecute(Void aVoid) 
		{
			CreateTable();
			// The dialog is dismissed only if it is still showing.
			if (WaitingDialog!=null && WaitingDialog.isShowing()) WaitingDialog.dismiss(); 
		}

		@Override protected Void doInBackground(Void... params) 
		{
			FillDate();
			return null;
		} 
    } 
	
    /**
     * Fills the five parallel lists with every monets row whose subgeneral belongs to general
     * id_general. The lists are cleared first, so a reload never adds to old data. A failure shows
     * a toast through runOnUiThread and leaves the lists filled only up to that point. The
     * database is closed in every case.
     */
    public void FillDate()
    {
    	try
		{
    		idlist.clear();
			valuelist.clear();
			raritetlist.clear();
			qualitylist.clear();
			commentlist.clear();
					
			if (path==0) dbOpenHelper = new ExternalDbOpenHelper(TableActivity.this,DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(TableActivity.this,DB_NAME,0);
            database = dbOpenHelper.openDataBase();
			// Joins monets to subgeneral to general; id_general is an int, so it is concatenated
			// as a plain number.
			String strSQL="select monets._id,monets.raritet,monets.value,monets.quality,monets.coment " +
					"from monets " +
					"INNER JOIN subgeneral " +
					"On monets.id_subgeneral = subgeneral._id " +
					"INNER JOIN general " +
					"On subgeneral.id_general = general._id " +
					"where general._id="+Integer.toString(id_general);
			
			Cursor cursor=database.rawQuery(strSQL, null);
			// Column numbers follow the select list: 0 _id, 1 raritet, 2 value, 3 quality, 4
			// coment. coment can be null, and the click handlers turn null into "".
			while(cursor.moveToNext()) 
			{
	            idlist.add(cursor.getInt(0)); 
	            raritetlist.add(cursor.getInt(1));
                valuelist.add(cursor.getInt(2));
                qualitylist.add(cursor.getInt(3));					                
                commentlist.add(cursor.getString(4));
	        }
			cursor.close();
		}
		catch(final Throwable e){runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				Toast.makeText(TableActivity.this, getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
			}
		});
		} finally{CloseDB();}
    }

	/**
	 * Sets val, raritet and quality as a side effect for the cell holding monets._id coinId. All
	 * three become -1 when the cell is empty or the id was not loaded for this section, and
	 * CreateTable treats -1 as "no coin".
	 */
	public void GetValue(int coinId)
	{
		try
		{
			// An empty grid cell returns at once without searching the list.
			if (coinId==-1) {val=raritet=quality=-1;return;}
			// indexOf is a linear search of idlist, done once for every cell on each redraw.
			int index=idlist.indexOf(coinId);
			if (index==-1) val=raritet=quality=-1; 
		    else
		    {
		    	raritet=raritetlist.get(index);
		    	val=valuelist.get(index);
		    	quality=qualitylist.get(index);
		    }
		}
		catch (Throwable e)
		{
			Toast.makeText(TableActivity.this, getResources().getString(R.string.errorany)+e.toString(), Toast.LENGTH_LONG).show();
		}
	}
			
	/**
	 * Icon for a cell holding two or more copies. Grades 1–9 map to graded drawables, with 7 and 8
	 * sharing the proof icon. Any other grade, such as 0, keeps the plain icon, and the plain icon
	 * is always used when the quality setting is off.
	 */
	public int GetIntImageMore(int quality)
	{
		int imageResource=R.drawable.valuemore;
		if (!b_quality) return imageResource;
		switch (quality)
		{
			case 1: imageResource = R.drawable.valuemore_g; break;
        	case 2: imageResource = R.drawable.valuemore_vg; break;
        	case 3: imageResource = R.drawable.valuemore_f; break;
        	case 4: imageResource = R.drawable.valuemore_vf; break;
        	case 5: imageResource = R.drawable.valuemore_xf; break;
			case 6: imageResource = R.drawable.valuemore_unc; break;
			case 7: imageResource = R.drawable.valuemore_proof; break;
			case 8: imageResource = R.drawable.valuemore_proof; break;
			case 9: imageResource = R.drawable.valuemore_copy; break;
		}
        return imageResource;
	}
			
	/**
	 * Same grade mapping as GetIntImageMore, but for a cell holding exactly one copy.
	 */
	public int GetIntImageOne(int quality)
	{
		int imageResource=R.drawable.valueone;
		if (!b_quality) return imageResource;
		switch (quality)
		{
			case 1: imageResource = R.drawable.valueone_g; break;
			case 2: imageResource = R.drawable.valueone_vg; break;
			case 3: imageResource = R.drawable.valueone_f; break;
			case 4: imageResource = R.drawable.valueone_vf; break;
			case 5: imageResource = R.drawable.valueone_xf; break;
			case 6: imageResource = R.drawable.valueone_unc; break;
			case 7: imageResource = R.drawable.valueone_proof; break;
			case 8: imageResource = R.drawable.valueone_proof; break;
			case 9: imageResource = R.drawable.valueone_copy; break;
		}
		return imageResource;
	}
    						
	/**
	 * Rebuilds the header, the body and csvlist from scratch on every call; it needs the lists
	 * from FillDate and an id_position from 0 to 14.
	 */
	public void CreateTable()
    {
		table.removeAllViews();
		header.removeAllViews();
		csvlist.clear();
        // The width is measured on every draw, so cell widths follow the current display.
        width=getWindowManager().getDefaultDisplay().getWidth();
        TableRow row=new TableRow(this);
        row.setGravity(Gravity.CENTER);        
        // Empty corner cell as wide as the year column, so the denomination labels line up over
        // the coin columns.
        TextView textView=new TextView(TableActivity.this);
        textView.setText("");
        textView.setWidth((int)(width*yearsize[id_position]));
        row.addView(textView);
		// The title comes from razdel_table at the same section index.
		setTitle(getResources().getStringArray(R.array.razdel_table)[id_position]);
        
        ArrayList<String> headerCells=new ArrayList<>();
        headerCells.add("");
    	for (int i=0; i<nomlist[id_position].length;i++)
		{ 
			TextView txt = (TextView)getLayoutInflater().inflate(R.layout.partial_table_maintext, null);
		    txt.setText(nomlist[id_position][i]);
		    txt.setTypeface(Typeface.SERIF, Typeface.BOLD);
		    txt.setGravity(Gravity.CENTER);
		    txt.setTextSize(size_text);
		    txt.setBackgroundResource(R.drawable.rawmain);
		    txt.setWidth((int)(width*nomsize[id_position]));
			txt.setHeight(size_y);
		    row.addView(txt);
		    headerCells.add(txt.getText().toString());
		}
        header.addView(row);
        csvlist.add(headerCells);
        // One body row for each yearlist entry, including entries with an empty label.
        for (int j=0; j<yearlist[id_position].length;j++)
        {
            row=new TableRow(this);
            row.setGravity(Gravity.CENTER);
            
            TextView year = (TextView)getLayoutInflater().inflate(R.layout.partial_table_maintext, null);
            year.setWidth((int)(width*yearsize[id_position]));
            year.setHeight(size_y);
            year.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            year.setText(yearlist[id_position][j]);
            year.setTextSize(size_text);
            
            year.setTypeface(Typeface.DEFAULT_BOLD);
            year.setBackgroundResource(R.drawable.rawmain);
            row.addView(year);
        
            ArrayList<String> rowCells=new ArrayList<>();
            rowCells.add(yearlist[id_position][j]);
            for (int i=0; i<nomlist[id_position].length;i++)
            {
            	// GetValue overwrites val, raritet and quality for every cell, so it must run
            	// before the reads below.
            	final int coinId=collist[id_position][j][i];
            	GetValue(coinId);
            	
            	// The export gets the count, or an empty string where there is no coin.
            	if (val!=-1) rowCells.add(Integer.toString(val)); else rowCells.add("");
            	
            	// Icon mode unless counts are shown as numbers (tableprice setting)
            	if (!b_tableprice)
            	{
            		ImageView img=new ImageView(TableActivity.this);
            		img.setMinimumWidth((int)(width*nomsize[id_position]));
            		img.setMinimumHeight(size_y);    
            		// A count of 0 shows valuezero, 1 a graded single-copy icon and 2 or more a
            		// graded multi-copy icon; a cell without a coin shows rawpusto.
            		if(val!=-1)
            		{
            			switch(val)
            			{
							case 0: img.setImageResource(R.drawable.valuezero); break;
	    					case 1: img.setImageResource(GetIntImageOne(quality)); break;
	    					default: img.setImageResource(GetIntImageMore(quality));
	    				} 
    				}
            		else img.setImageResource(R.drawable.rawpusto);
    				
    				// Rarity colors only cells with a coin: 1 gives yellow, 2 gives red and
    				// anything else gives white.
    				if (val!=-1) 
    				{
    					switch (raritet)
						{
							case 1: img.setBackgroundResource(R.drawable.rawyellow); break;
							case 2: img.setBackgroundResource(R.drawable.rawred); break;
							default: img.setBackgroundResource(R.drawable.rawwhite);
						}
    				}
    				
    				// Only cells that map to a real coin are clickable.
    				if (coinId!=-1)
    				{
    					// Loop variables change, so the listener gets final copies of the
    					// column and row.
    					final int x=i;
    					final int y=j;
    					img.setOnClickListener(new View.OnClickListener()
    					{	
							@Override public void onClick(View arg0)
							{
								// The index is looked up when the cell is tapped rather than
								// stored when it is drawn, so the click uses the lists as they are
								// at that moment; an id missing from idlist does nothing.
								int index=idlist.indexOf(coinId);
								if(index!=-1) 
								{
									int kol_monet=valuelist.get(index);
									int quality=qualitylist.get(index);
									String comment=commentlist.get(index);								
									if(comment==null) comment = "";
									Intent intent=new Intent(TableActivity.this,AddActivity.class);
									// id_monet carries the list index back in the 11008 result.
									// name_monet joins the row and column labels, for example
									// "2009 1k" for collist[2][0][0].
									intent.putExtra("an.osintsev.sngcoins.id_monet", index);
									intent.putExtra("an.osintsev.sngcoins.id", coinId);
									intent.putExtra("an.osintsev.sngcoins.kol_monet", kol_monet);
									intent.putExtra("an.osintsev.sngcoins.quality", quality);
									intent.putExtra("an.osintsev.sngcoins.comment", comment);
									intent.putExtra("an.osintsev.sngcoins.name_monet", yearlist[id_position][y]+" "+nomlist[id_position][x]);
									startActivityForResult(intent,11008);
								}							
							}
						});
    				}
    				
    				row.addView(img);            		
            	}
            	else
            	{
            		// Number mode: the cell shows the count, with backgrounds 0 rawwhite, 1 raw1
            		// and 2 or more raw2. Rarity and grade are not shown in this mode.
            		final TextView countText=new TextView(TableActivity.this);    				
    				// The count text is 1 sp smaller than the labels.
    				countText.setTextSize(size_text-1);
    				countText.setWidth((int)(width*nomsize[id_position]));
    				countText.setHeight(size_y);    				
    				countText.setGravity(Gravity.CENTER);			
    				
    				if(val!=-1)
    				{
    					countText.setText(Integer.toString(val));
    					switch(val)
    					{
							case 0: countText.setBackgroundResource(R.drawable.rawwhite); break;
							case 1: countText.setBackgroundResource(R.drawable.raw1); break;
							default: countText.setBackgroundResource(R.drawable.raw2);
						}
    				}
    				else
    				{
    					countText.setText("");
    					countText.setBackgroundResource(R.drawable.rawpusto);
    				}
    				
    				if (coinId!=-1)
    				{
    					final int x=i;
    					final int y=j;
    					countText.setOnClickListener(new View.OnClickListener()
    					{	
							@Override public void onClick(View arg0)
							{
								// Same click handling as in icon mode.
								int index=idlist.indexOf(coinId);
								if(index!=-1) 
								{
									int kol_monet=valuelist.get(index);
									int quality=qualitylist.get(index);
									String comment=commentlist.get(index);								
									if(comment==null) comment = "";
									Intent intent=new Intent(TableActivity.this,AddActivity.class);
									intent.putExtra("an.osintsev.sngcoins.id_monet", index);
									intent.putExtra("an.osintsev.sngcoins.id", coinId);
									intent.putExtra("an.osintsev.sngcoins.kol_monet", kol_monet);
									intent.putExtra("an.osintsev.sngcoins.quality", quality);
									intent.putExtra("an.osintsev.sngcoins.comment", comment);
									intent.putExtra("an.osintsev.sngcoins.name_monet", yearlist[id_position][y]+" "+nomlist[id_position][x]);
									startActivityForResult(intent,11008);
								}							
							}
						});
    				}
    				row.addView(countText);
            	}
            }
            // The layout row and its csvlist row are appended in the same order, so export rows
            // match the screen.
            table.addView(row);       
            csvlist.add(rowCells);
        }
    }
	
	/**
	 * Closes the database, then the helper, and sets each to null so a repeated call does nothing.
	 * Every task calls it when it finishes, and onDestroy calls it too.
	 */
	public void CloseDB() 
    {
        if(database != null) 
        {
        	database.close();
            database = null;
        }
        if (dbOpenHelper!=null) {dbOpenHelper.close(); dbOpenHelper=null;}
    }

	@Override protected void onDestroy() 
    {
    	// Releases anything a task left open before the activity goes away.
    	CloseDB();
		super.onDestroy();
    }
}
