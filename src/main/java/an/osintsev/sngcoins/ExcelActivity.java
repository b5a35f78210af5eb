/*
 * Asks for a report file name and proposes one built from a caller-supplied name plus the current
 * day, month and year. It also shows the target folder "Report" under external storage. On OK with
 * a non-empty name it returns that folder path and the name with ".xls" appended under RESULT_OK.
 * Cancel closes the screen without setting a result.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ExcelActivity extends Activity {
	EditText file;
	TextView textPath;
	final String DIR_SD="Report"; 
	SharedPreferences sp;
	boolean auto=false;
	   @Override 
   public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.excel);
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // auto is set true just before it is tested, so the default name is always filled in.
    auto=true;
    	  file=(EditText)findViewById(R.id.e_file);
    	  textPath=(TextView)findViewById(R.id.textPath);
    	  this.setTitle(this.getResources().getString(R.string.saveexcel));
      	  if(auto)
      	  {
      		  String name=this.getIntent().getStringExtra("an.osintsev.sngcoins.Table.name");
      		  Calendar calendar = Calendar.getInstance();  
      		  // Calendar.MONTH counts from 0, hence the +1. The parts are not zero-padded, so the
      		  // 7th day of the third month gives name+"7_3_"+year.
      		  String day=Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
      		  String month=Integer.toString(calendar.get(Calendar.MONTH)+1);
      		  String year=Integer.toString(calendar.get(Calendar.YEAR));
      		  file.setText(name+day+"_"+month+"_"+year);
      	  }
      	  textPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+DIR_SD);
    }
	   public void  button_Click(View view)
        {  
         Intent intent = new Intent();      
         switch ( view.getId())
         {

         case((R.id.oksave)):
           	 if(!file.getText().toString().equals(""))
          	  {
           		// The path is read back from the TextView set in onCreate, which the user cannot
           		// edit.
           		intent.putExtra("an.osintsev.sngcoins.path",textPath.getText().toString());
           		// For example, "report" becomes "report.xls". An empty field shows
           		// R.string.setfile and leaves the screen open.
           		intent.putExtra("an.osintsev.sngcoins.file",file.getText().toString() +".xls");
           		
               	setResult(RESULT_OK,intent);
               	finish();
               }
               else Toast.makeText(this,getResources().getString(R.string.setfile), Toast.LENGTH_LONG).show();
         break;
         case((R.id.cancelsave)):
        	 finish();
         break;
         }


        }
	

}
