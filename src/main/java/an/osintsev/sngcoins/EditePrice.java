/*
 * Lets the user edit a price text that arrives in the "an.osintsev.sngcoins.edite" extra, titled
 * by "name_monet". The edited text goes back to the caller with result code 15.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class EditePrice extends Activity {
	TextView t_edite;
	TextView t_info;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.priceedite);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_edite = (TextView) findViewById(R.id.e_edite);
		String edite=this.getIntent().getStringExtra("an.osintsev.sngcoins.edite");
		String name_monet=this.getIntent().getStringExtra("an.osintsev.sngcoins.name_monet");

		t_info = (TextView) findViewById(R.id.textInfoEdite);
		t_info.setText(getResources().getString(R.string.editeprice));
		
		t_edite.setText(edite);
		this.setTitle(name_monet);


	}

	/**
	 * OK accepts empty text or anything Float.parseFloat accepts, and returns the raw text rather
	 * than the parsed number. A parse failure lands in the catch, shows a message and keeps the
	 * screen open. Cancel finishes without setResult, so the caller gets RESULT_CANCELED.
	 */
	public void button_Click(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.edite_ok:
			try {
				if(!t_edite.getText().toString().equals(""))
				{
					// only checks that the text is a valid number
					Float.parseFloat(t_edite.getText().toString());
				}
				intent.putExtra("an.osintsev.sngcoins.edite", t_edite.getText().toString());
				setResult(15, intent);
				finish();
			}
			catch(Throwable t){
				Toast.makeText(this, getResources().getString(R.string.msg_editeprice) +" .", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.edite_cancel:
			finish();
			break;
		}


	}

}
