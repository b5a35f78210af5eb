/*
 * Collects export options and a file name, then asks the system document picker where to create
 * the file and hands the chosen Uri back to the caller. Five checkboxes mirror boolean preferences
 * in mysettings: onCreate loads them and onClickCheck writes each change at once. button_Click
 * either closes the screen or, when a name is given, launches ACTION_CREATE_DOCUMENT.
 * onActivityResult then returns the Uri with result code 20 and finishes; this activity does not
 * write the file itself. textPath only displays a directory under external storage, while the
 * location actually used is the one picked in the document UI.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SaveActivity extends Activity{

	final String DIR_SD = "Report";
	private String path;
	TextView textPath;
	EditText file;
	private SharedPreferences mSettings;
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_EXCELQUALITY = "excelquality";
	private final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
	private final String APP_PREFERENCES_EXCELYEAR = "excelyear";
	private final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
	private final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";

	CheckBox CDvor, CQuality, CYear, CCount, CComent;

	/**
	 * Each flag defaults to true when its preference has never been saved.
	 */
	boolean b_dvor=true;
	boolean b_quality=true;
	boolean b_year=true;
	boolean b_count=true;
	boolean b_coment=true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csv_save);
		// Keeps the soft keyboard hidden until the user taps the file name field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

		b_dvor=mSettings.getBoolean(APP_PREFERENCES_EXCELDVOR, true);
		b_quality=mSettings.getBoolean(APP_PREFERENCES_EXCELQUALITY, true);
		b_year=mSettings.getBoolean(APP_PREFERENCES_EXCELYEAR, true);
		b_count=mSettings.getBoolean(APP_PREFERENCES_EXCELCOUNT, true);
		b_coment=mSettings.getBoolean(APP_PREFERENCES_EXCELCOMENT, true);

		CDvor=(CheckBox) findViewById(R.id.excelDvor);
		CDvor.setChecked(b_dvor);
		CYear=(CheckBox) findViewById(R.id.excelYear);
		CYear.setChecked(b_year);
		CQuality=(CheckBox) findViewById(R.id.excelQuality);
		CQuality.setChecked(b_quality);
		CCount=(CheckBox) findViewById(R.id.excelCount);
		CCount.setChecked(b_count);
		CComent=(CheckBox) findViewById(R.id.excelComent);
		CComent.setChecked(b_coment);

		file=(EditText) findViewById(R.id.e_file);

		textPath=(TextView) findViewById(R.id.textPath);
		
		setTitle(getResources().getString(R.string.saveexcel));
		
		textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DIR_SD);
	}

	/**
	 * Saves the tapped checkbox's new state under its own key. commit writes synchronously, so the
	 * value is stored even if the activity finishes right after.
	 */
	public void onClickCheck(View v) {
		switch (v.getId()) {
			case R.id.excelDvor:{
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_EXCELDVOR, CDvor.isChecked());
				editor.commit();
				break;
			}
			case R.id.excelYear:{
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_EXCELYEAR, CYear.isChecked());
				editor.commit();
				break;
			}
			case R.id.excelQuality:{
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_EXCELQUALITY, CQuality.isChecked());
				editor.commit();
				break;
			}
			case R.id.excelCount:{
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_EXCELCOUNT, CCount.isChecked());
				editor.commit();
				break;
			}
			case R.id.excelComent:{
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(APP_PREFERENCES_EXCELCOMENT, CComent.isChecked());
				editor.commit();
				break;
			}
		}
	}

	public void button_Click(View view) {
		switch (view.getId()) {
		case R.id.cancelsave: // Exit Btn
			finish();
			break;

		case R.id.oksave: // OK Btn
			// Only an empty name is rejected; a name of spaces alone still opens the picker.
			if (!file.getText().toString().equals("")) {

				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/x-excel");
				// The typed name is only the suggested title; the user can change it in the
				// picker.
				intent.putExtra(Intent.EXTRA_TITLE, file.getText().toString());
				// The request code must match the check in onActivityResult, or the result is
				// ignored.
				startActivityForResult(intent, 11013);
			} else {
				Toast.makeText(this, getResources().getString(R.string.msg_filename), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		super.onActivityResult(requestCode, resultCode, resultData);
		// A cancelled picker or any other request leaves the activity open with no result set.
		if (requestCode == 11013 && resultCode == Activity.RESULT_OK) {
			if (resultData != null) {
				Intent upIntent = new Intent();
				Uri uri = resultData.getData();
				upIntent.setData(uri);
				// The caller receives code 20 and finds the created document's Uri in getData.
				setResult(20, upIntent);
				finish();
			}

		}

	}
}
