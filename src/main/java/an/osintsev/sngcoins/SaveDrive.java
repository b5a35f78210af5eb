package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;

/**
 * Saves the monets table to Google Drive as a text backup and restores it by updating rows in
 * place by _id.
 */
public class SaveDrive extends Activity {
    /**
     * Tag for logging
     */
    static private final String TAG = "google-drive";
    /**
     * JSON factory for the Drive client
     */
    static private final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    int myProgress = 0;
    ProgressBar myProgressBar;

    // MIME type for the file picker and the created backup file
    final String MIME_TYPE = "sngcoins/db";
    // Backup file name prefix; NEW_FILENAMETYPE is not read
    final String NEW_FILENAME = "sngcoins";
    final String NEW_FILENAMETYPE = ".bup";

    private int path = -1;
    private SharedPreferences mSettings;

    private final String APP_PREFERENCES = "mysettings";
    private final String DB_NAME = "sng.db";

    // Data of database
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    private ArrayList<Integer> my_count;
    private ArrayList<Integer> my_quality;
    private ArrayList<String> my_comment;
    private ArrayList<String> my_price;

    private DriveServiceHelper mDriveServiceHelper;
    private Button saveButton;
    private Button loadButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedrop);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        setTitle("Google Drive");
        myProgressBar = findViewById(R.id.progressSave);
        myProgressBar.setVisibility(View.GONE);

        saveButton = findViewById(R.id.butSaveDrop);
        loadButton = findViewById(R.id.butLoadDrop);

        // Both buttons stay disabled until sign-in succeeds and mDriveServiceHelper exists.
        saveButton.setEnabled(false);
        loadButton.setEnabled(false);
        // Start sign in
        requestSignIn();
    }
    /**
     * Starts sign in intent, requesting account access if not previously done.
     */
    private void requestSignIn() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();

        // 60007 must match the sign-in case in onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 60007);
    }


    /**
     * Handles the result of the sign in intent and sets up the Drive service helper.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result).addOnSuccessListener(googleAccount -> {
            saveButton.setEnabled(true);
            loadButton.setEnabled(true);
            // Use the authenticated account to sign in to the Drive service.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            this, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(googleAccount.getAccount());
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            JSON_FACTORY,
                            credential)
                            .setApplicationName(getResources().getString(R.string.app_name))
                            .build();
            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);

        })
                .addOnFailureListener(exception -> MyCode.alert(exception.toString(),this));
    }

    // Open Google Drive file picker
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent(MIME_TYPE);
            // 11005 must match the file picker case in onActivityResult.
            startActivityForResult(pickerIntent, 11005);
        }
    }


    /**
     * Copies value, quality, coment and myprice of every monets row into the four lists, in _id
     * order, for save_drive to upload.
     */
    void copydataout() {
        try{
            // Открываем базу
            if(path == 0) dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME);
            else dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME, 0);

            database = dbOpenHelper.openDataBase();

            if(database != null){
                // Копируем все строки основной таблицы базы
                my_count = new ArrayList<>();
                my_quality = new ArrayList<>();
                my_comment = new ArrayList<>();
                my_price = new ArrayList<>();
                Cursor userCursor = database.rawQuery("SELECT value,quality,coment,myprice from monets ORDER BY _id ASC", null);

                while(userCursor.moveToNext()){
                    my_count.add(userCursor.getInt(userCursor.getColumnIndex("value")));
                    my_quality.add(userCursor.getInt(userCursor.getColumnIndex("quality")));

                    String value = userCursor.getString(userCursor.getColumnIndex("coment"));
                    // A null becomes "" so every row still writes exactly four lines. Otherwise
                    // the text "null" would be saved and read back as a comment or price.
                    if(value != null) my_comment.add(value); else my_comment.add("");

                    value = userCursor.getString(userCursor.getColumnIndex("myprice"));
                    if(value != null) my_price.add(value); else my_price.add("");
                }
                userCursor.close();
            }

        } catch (final Throwable ex){
            // Nothing read is uploaded: save_drive skips the upload without lists.
            my_count = null;
            try {
                // copydataout runs from doInBackground, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SaveDrive.this, getString(R.string.error_iformation) + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Throwable e2){
                CloseDB();
                throw e2;
            }
        }
        // This is reached after both success and a caught error, so the database is closed either
        // way.
        CloseDB();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case 11005: //file picker
                // A cancelled picker or missing data leaves the database unchanged.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null)
                        openFileFromFilePicker(uri);
                }
                break;

            case  60007: //sign in
                // A cancelled sign-in leaves both buttons disabled for the rest of this activity's
                // life.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
        }
    }
    private void openFileFromFilePicker(final Uri uri) {
        if (mDriveServiceHelper != null) {
            // Opens the file and gets its contents.
            // The opened file is selected by the user with FilePicker.
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {

                        // New lists replace any data from an earlier save or load before the
                        // chosen file is parsed.
                        my_count = new ArrayList<>();
                        my_quality = new ArrayList<>();
                        my_comment = new ArrayList<>();
                        my_price = new ArrayList<>();

                        String content = nameAndContent.second;
                        Scanner scanner = new Scanner(content);
                        // now read the file line by line...
                        int i = 0;
                        try {
                            while (scanner.hasNextLine()) {
                                String line = scanner.nextLine();
                                // The file holds four lines per coin in the order count, quality,
                                // comment, price, so each value must fit on one line. A non-numeric
                                // line in a count or quality position throws NumberFormatException
                                // before load_drive starts: nothing is written and the error is shown.
                                if(i % 4 == 0) my_count.add(Integer.parseInt(line));
                                if(i % 4 == 1) my_quality.add(Integer.parseInt(line));
                                if(i % 4 == 2) my_comment.add(line);
                                if(i % 4 == 3) my_price.add(line);
                                i++;
                            }
                        } catch (NumberFormatException e) {
                            MyCode.alert(e.toString(), this);
                            return;
                        }

                        new load_drive().execute();
                    })
                    .addOnFailureListener(exception ->
                            MyCode.alert(exception.toString(), this));
        }
    }

    // Writes the loaded backup into the database
    private class load_drive extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            myProgressBar.setVisibility(View.VISIBLE);
            myProgress = 0;
            // The max equals the record count, matching the final value published from
            // doInBackground.
            myProgressBar.setMax(my_count.size());
        }
        @Override
        protected void onPostExecute(Void result) {
            myProgressBar.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(path == 0) dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME);
                else dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this, DB_NAME, 0);
                database = dbOpenHelper.openDataBase();

                if(database != null){
                    try{
                        // All updates commit together. If an exception skips
                        // setTransactionSuccessful, endTransaction rolls every update back.
                        database.beginTransaction();
                        int i = 0;
                        String table = "monets";
                        while(i < my_count.size()){
                            String sql;
                            Object[] bindArgs;

                            // The columns written depend on which lists are as long as my_count.
                            // For example, a 10-line file gives 3 counts, 3 qualities, 2 comments
                            // and 2 prices, so value and quality are updated.
                            if(my_count.size() != my_quality.size()) { //old file bup, only count in file
                                // Entry i is written to _id = i, which matches copydataout's ORDER BY
                                // _id only when the ids run 0..n-1 without gaps.
                                sql = "update " + table + " set value=" + Integer.toString(my_count.get(i)) + " WHERE _id=" + Integer.toString(i);
                                bindArgs = new Object[0];
                            }
                            else if(my_count.size() != my_comment.size()) { //old file bup, count and quality in file
                                sql = "update " + table + " set value=" + Integer.toString(my_count.get(i)) + ", quality=" + Integer.toString(my_quality.get(i)) + " WHERE _id=" + Integer.toString(i);
                                bindArgs = new Object[0];
                            }
                            else if(my_count.size() != my_price.size()) { //old file bup, count and quality and comment in file
                                sql = "update " + table + " set value=" + Integer.toString(my_count.get(i)) + ", quality=" + Integer.toString(my_quality.get(i)) + ", coment=? WHERE _id=" + Integer.toString(i);
                                bindArgs = new Object[]{my_comment.get(i)};
                            }
                            else { //latest bup, count,quality,comment and price in file
                                sql = "update " + table + " set value=" + Integer.toString(my_count.get(i)) + ", quality=" + Integer.toString(my_quality.get(i)) + ", coment=?, myprice=? WHERE _id=" + Integer.toString(i);
                                bindArgs = new Object[]{my_comment.get(i), my_price.get(i)};
                            }

                            database.execSQL(sql, bindArgs);
                            // i becomes the number of rows written so far, so the reported
                            // progress runs from 1 up to my_count.size(), which is the bar's max;
                            // the next pass then updates the row whose _id equals that count.
                            i++;

                            publishProgress(i);
                        }

                        database.setTransactionSuccessful();
                    }finally{
                        // The transaction has to end before CloseDB closes the database.
                        database.endTransaction();
                        CloseDB();
                    }
                }
            } catch (final Throwable ex){
                // doInBackground is off the UI thread, so the toast must be posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SaveDrive.this, getString(R.string.error_iformation) + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SaveDrive.this, R.string.msg_load, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            myProgressBar.setProgress(values[0]);
        }
    }

    // Reads the database and saves it as a backup file on Google Drive
    private class save_drive extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            String WaitingHead = getResources().getString(R.string.savehead);
            String WaitingBody = getResources().getString(R.string.createbody);
            WaitingDialog = ProgressDialog.show(SaveDrive.this, WaitingHead, WaitingBody, true);
        }
        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after copydataout, so the lists are already filled, or
            // my_count is null when reading failed.
            // Without a signed-in helper, no upload is attempted and only the dialog is dismissed.
            if (mDriveServiceHelper != null && my_count != null) {
                // my_count, my_quality and my_price must be equal in length (my_comment is not
                // compared), or the records would misalign. A mismatch shows msg_errordrive and
                // nothing is uploaded.
                if( (my_count.size() == my_quality.size()) //if lenth in arrays is equally
                        && (my_quality.size() == my_price.size())
                        && (my_count.size() == my_price.size()))
                {
                    //flush string
                    StringBuilder string_to_write = new StringBuilder();
                    //write data
                    for(int i=0;i<my_count.size();i++){
                        // "\r\n" endings are split correctly by Scanner.nextLine when the file is
                        // loaded again.
                        string_to_write.append(my_count.get(i).toString() + "\r\n");
                        string_to_write.append(my_quality.get(i).toString() + "\r\n");
                        string_to_write.append(my_comment.get(i) + "\r\n");
                        string_to_write.append(my_price.get(i) + "\r\n");
                    }
                    //write file, filename on current date
                    Calendar now = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so a value of 2 yields "3". The name is
                    // NEW_FILENAME_day_month_year.
                    String month = Integer.toString(now.get(Calendar.MONTH)+1);
                    String save_file_name = NEW_FILENAME + "_" + now.get(Calendar.DAY_OF_MONTH) + "_" + month + "_" + now.get(Calendar.YEAR);
                    mDriveServiceHelper.createsaveFile(save_file_name, string_to_write.toString(),MIME_TYPE)
                            .addOnSuccessListener(uri ->
                                    MyCode.alert(getResources().getString(R.string.msg_save2), SaveDrive.this))
                            .addOnFailureListener(exception ->
                                    Toast.makeText(SaveDrive.this, R.string.msg_errordrive, Toast.LENGTH_LONG).show());

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SaveDrive.this, R.string.msg_errordrive, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
            // The dialog is dismissed even when no helper exists, so it never stays on screen.
            if(WaitingDialog != null)
                if(WaitingDialog.isShowing()) WaitingDialog.dismiss();
        }
        @Override
        protected Void doInBackground(Void... params) {
            copydataout();
            return null;
        }
    }


    public void onClickSave(View view){
        new save_drive().execute();
    }

    public void onClickLoad(View view){
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.backup))
                .setMessage(getResources().getString(R.string.tLoadDrop))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openFilePicker();
                    }
                });
        b.create().show();
    }

    /**
     * Both fields are set to null, so repeated calls, such as from onDestroy after a task has
     * already closed the database, do nothing.
     */
    public void CloseDB()
    {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper!= null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }
    @Override
    protected void onDestroy() {
        CloseDB();
        super.onDestroy();
    }
}
