/*
 * Lets the user unlock the app's pro mode, stored as a true boolean under
 * APP_PREFERENCES_TYPEMOZG, either through a purchase row found in a Parse table or through an
 * activation code derived from the user's ID. When no ID is saved, ChoseType is launched to pick
 * an identity source, and its result leads to a Google account picker, a VK login, an
 * Odnoklassniki authorization or a device-derived fallback ID. Each outcome saves my_id and type
 * to SharedPreferences and then calls UpdateUI. UpdateUI shows the ID with an icon for its source
 * and runs checkParse, which grants pro when a matching row exists and reveals manual code entry
 * when the query fails while online.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.AccountPicker;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;

public class BuyActivity extends AppCompatActivity {

    /**
     * Field where the user types the activation code; checkcode reads it.
     */
    private EditText e_code;
    private Button b_rest;
    private Button b_report;
    /**
     * Code entry row; it and linerBut start hidden and only checkParse's error path shows them.
     */
    private LinearLayout linerCode;
    private LinearLayout linerBut;
    private TextView TID;
    /**
     * Raw text taken from e_code in checkcode.
     */
    private String my_code;
    /**
     * Expected activation code, recomputed from my_id on each checkcode call.
     */
    private String true_code="";
    /**
     * my_id is the identity used for lookups and code checks; setid holds the ID loaded from
     * preferences in onCreate, empty when none was saved.
     */
    private String my_id,setid;
    /**
     * Created only when Odnoklassniki is chosen; onActivityResult tests it for null before routing
     * a result to it.
     */
    private Odnoklassniki ok;
    private ImageView img_type;
    private SharedPreferences mSettings;
    /**
     * Identity source: 0 Google, 1 VK, 2 Odnoklassniki, 10 device ID, -1 when nothing is saved;
     * UpdateUI picks the icon from it.
     */
    private int type =-1;
    private TextView t_buy;
    /**
     * Instruction text for t_buy; onCreate runs Linkify on it so the email address in it becomes
     * tappable.
     */
    private static final String textnew="\tЕсли у вас нет возможности перейти на pro-версию через Google Play, Вы можете сделать это через код активации.\n" +
            "\tПодробную инструкцию можно получить написав на почту:\n" +
            "\t support@coins.example , в письме указать название программы и в аш ID (который указан на этой странице сверху синим цветом).";

    /**
     * Registered as a field initializer so registration happens before the activity starts;
     * launched from onCreate on first run and from button_Click_id.
     */
    private ActivityResultLauncher<Intent> GetTypeActivityResultLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The position chosen in ChoseType; a missing extra yields -1, which falls
                        // to the default branch.
                        int i=result.getData().getIntExtra("an.osintsev.sng.position",-1);
                        switch (i){
                            case 0:
                                try {
                                    // Picker limited to accounts of type com.google and set to
                                    // always prompt; its result comes back to onActivityResult
                                    // with request code 11001.
                                    Intent i_google = AccountPicker.newChooseAccountIntent(null, null, new String[] {
                                                    "com.google" }, true,
                                            null, null, null, null);
                                    startActivityForResult(i_google, 11001);
                                } catch (Exception e) {
                                    // If the picker cannot be built or started, the device-derived
                                    // ID is used instead.
                                    Toast.makeText(BuyActivity.this, "Выбор google аккаунта не возможен!", Toast.LENGTH_LONG).show();
                                    SetMobile();
                                    UpdateUI();
                                }
                                break;
                            case 1:
                                // Requests the email scope so onLogin can store the address; the
                                // result arrives in the non-11001 branch of onActivityResult.
                                VK.login(BuyActivity.this, Arrays.asList(VKScope.EMAIL));
                                break;
                            case 2:
                                // The app ID and key are passed through DeCode.decode, with a key
                                // from DeCode.GetKey built from TrueKey and the six characters at
                                // indices 6 to 11 of default_web_client_id.
                                ok = Odnoklassniki.createInstance(BuyActivity.this,
                                        DeCode.decode(BuyActivity.this.getString(R.string.OKappID),
                                                DeCode.GetKey(getString(R.string.TrueKey), BuyActivity.this.getString(R.string.default_web_client_id).substring(6, 12))),
                                        DeCode.decode(getString(R.string.OKappKey),
                                                DeCode.GetKey(getString(R.string.TrueKey), BuyActivity.this.getString(R.string.default_web_client_id).substring(6, 12))));
                                // The authorization result is delivered to onActivityResult, where
                                // ok.isActivityRequestOAuth picks it out.
                                ok.requestAuthorization(BuyActivity.this,
                                        DeCode.decode(BuyActivity.this.getString(R.string.okauth),
                                                DeCode.GetKey(getString(R.string.TrueKey), BuyActivity.this.getString(R.string.default_web_client_id).substring(6, 12))),
                                        OkAuthType.ANY, "VALUABLE_ACCESS", "GET_EMAIL");
                                break;
                            // Any other position, including the -1 fallback, uses the device ID.
                            default:
                                SetMobile();
                                UpdateUI();
                                break;
                        }
                    }else { // Result was a failure
                        SetMobile();
                        UpdateUI();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);
        // Keeps the soft keyboard closed at start so it does not open for e_code.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        setid=mSettings.getString(getString(R.string.APP_PREFERENCES_MYID),"");
        type=mSettings.getInt(getString(R.string.APP_PREFERENCES_MYTYPE),-1);
        img_type=(ImageView)findViewById(R.id.img_type);
        linerCode=(LinearLayout)findViewById(R.id.linerCode);
        linerBut=(LinearLayout)findViewById(R.id.linerBut);
        // Code entry stays hidden until checkParse shows it.
        linerCode.setVisibility(View.GONE);
        linerBut.setVisibility(View.GONE);
        TID=(TextView)findViewById(R.id.textID);
        e_code=(EditText)findViewById(R.id.e_KOD);
        t_buy=(TextView)findViewById(R.id.textBuy);
        t_buy.setText(textnew);
        Linkify.addLinks(t_buy, Linkify.EMAIL_ADDRESSES);
        b_rest=(Button)findViewById(R.id.rest);
        b_report=(Button)findViewById(R.id.report);
        // Restore button visible, report button hidden; nothing else in this class changes
        // b_report.
        b_rest.setVisibility(View.VISIBLE);
        b_report.setVisibility(View.GONE);
        // First run, or no ID saved yet: ask the user how to identify.
        if (setid.equals("")) {
            Intent i =  new Intent(BuyActivity.this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(i);
        } else{
            // Reuses the saved ID; type was already loaded from preferences above.
            my_id=setid;
            UpdateUI();
        }
    }

    /**
     * Shows the ID and the icon for type, then starts the server lookup, so the lookup runs with
     * the my_id just set by the caller.
     */
    private void UpdateUI(){
        TID.setText("Ваш ID: "+my_id);
        switch (type){
            case 0:
                img_type.setImageResource(R.drawable.type_google);
                break;
            case 1:
                img_type.setImageResource(R.drawable.type_vk);
                break;
            case 2:
                img_type.setImageResource(R.drawable.type_ok);
                break;
            case 10:
                img_type.setImageResource(R.drawable.type_tel);
                break;
            default:
                img_type.setImageResource(R.drawable.type_none);
        }
        // May end in buytrue, which closes the screen.
        checkParse(my_id);
    }

    /**
     * Builds the fallback ID by concatenating GetID (serial or "emulator") and GetID4
     * (ANDROID_ID), hashing with md5 and passing the hex to MyCode.GetCode8, then saves it with
     * type 10. When both lookups come back empty the input is just "emulator", so such devices
     * share one ID.
     */
    private void SetMobile() {
        my_id=MyCode.GetCode8(md5(GetID()+GetID4()));
        SharedPreferences.Editor editor2 = mSettings.edit();
        editor2.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
        // commit writes synchronously, so the ID is on disk before UpdateUI queries the server.
        editor2.commit();
        type=10;
        SharedPreferences.Editor editor3 = mSettings.edit();
        editor3.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);//0-google 1-vk 2-OK 10-telephone
        editor3.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11001 is the request code used when starting the Google account picker.
        if (requestCode == 11001) {
            if (resultCode == Activity.RESULT_OK && data!=null) {
                // authAccount is the AccountManager key for the picked account name.
                String accountName=data.getStringExtra("authAccount");
                if (accountName==null) {
                    SetMobile();
                }else {
                    // The account name, passed through MyCode.Lower, becomes the ID, with type 0.
                    my_id=MyCode.Lower(accountName);
                    SharedPreferences.Editor editor2 = mSettings.edit();
                    editor2.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
                    editor2.commit();
                    type=0;
                    SharedPreferences.Editor editor3 = mSettings.edit();
                    editor3.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                    editor3.commit();
                }
            } else {
                // Cancel or empty data from the picker falls back to the device ID.
                SetMobile();
            }
            // Runs for both the account and the fallback outcome.
            UpdateUI();
        } else {
            // Every non-picker result is first handed to the VK SDK; the Odnoklassniki check below
            // runs after it.
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(@NonNull VKAccessToken vkAccessToken) {
                    if (vkAccessToken.getUserId() != null) {
                        // The vk prefix marks VK IDs in the shared ID space; for example user
                        // 12345 becomes vk12345.
                        my_id="vk"+vkAccessToken.getUserId();
                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
                        editor2.commit();
                        type=1;
                        SharedPreferences.Editor editor3 = mSettings.edit();
                        editor3.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                        editor3.commit();
                        // The UI refreshes before the email is stored; the email is saved only
                        // when non-empty and is not read again in this class.
                        UpdateUI();
                        String vkemail="";
                        if (vkAccessToken.getEmail() != null) vkemail=vkAccessToken.getEmail();
                        if(!vkemail.equals("")) {
                            SharedPreferences.Editor editor4 = mSettings.edit();
                            editor4.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), vkemail);
                            editor4.commit();
                        }
                    }else{
                        SetMobile();
                        UpdateUI();
                    }
                }
                @Override
                public void onLoginFailed(@NonNull VKAuthException e) {
                    Toast.makeText(BuyActivity.this, "VK Ошибка авторизации: "+e, Toast.LENGTH_LONG).show();
                    SetMobile();
                    UpdateUI();
                }
            });
            // Only an Odnoklassniki authorization result is forwarded to the SDK.
            if (ok!=null && ok.isActivityRequestOAuth(requestCode)) {
                ok.onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
                    @Override
                    public void onSuccess(@NonNull JSONObject json) {
                        // If either key is missing the catch leaves the token empty, e.g. a
                        // missing session_secret_key resets an already read token to "".
                        String okaccess_token="";
                        String oksession_secret_key="";
                        try {
                            okaccess_token = json.getString("access_token");
                            oksession_secret_key = json.getString("session_secret_key");
                        }catch (JSONException ignore){ okaccess_token=""; };
                        // Token and secret are passed as parameters to users.getCurrentUser.
                        HashMap<String, String> paramsph = new HashMap<String, String>();
                        paramsph.put("access_token", okaccess_token);
                        paramsph.put("session_secret_key", oksession_secret_key);
                        // Non-cancelable spinner blocks input until the profile request returns;
                        // both callbacks dismiss it.
                        ProgressDialog WaitingDialog=new ProgressDialog(BuyActivity.this, R.style.MyAlertDialog);
                        WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
                        WaitingDialog.setCancelable(false);
                        WaitingDialog.show();
                        ok.requestAsync("users.getCurrentUser", paramsph, OkRequestMode.getDEFAULT(), new OkListener() {
                            @Override
                            public void onSuccess(@NonNull JSONObject jresponse) {
                                if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                                String okid="";
                                String okemail="";
                                try {
                                    // A missing uid leaves okid empty, which sends the code to the
                                    // device-ID fallback below.
                                    okid = jresponse.getString("uid");
                                }catch (JSONException ignore){ };
                                try {
                                    okemail = jresponse.getString("email");
                                    if (okemail==null) okemail="";
                                }catch (JSONException ignore){ };
                                if(!okid.equals("")) {
                                    // The ok prefix marks Odnoklassniki IDs, e.g. uid 987 becomes
                                    // ok987.
                                    my_id = "ok" + okid;
                                    SharedPreferences.Editor editor2 = mSettings.edit();
                                    editor2.putString(getString(R.string.APP_PREFERENCES_MYID), my_id);
                                    editor2.commit();
                                    type = 2;
                                    SharedPreferences.Editor editor3 = mSettings.edit();
                                    editor3.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
                                    editor3.commit();
                                    UpdateUI();
                                    if(!okemail.equals("")) {
                                        SharedPreferences.Editor editor4 = mSettings.edit();
                                        editor4.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), okemail);
                                        editor4.commit();
                                    }
                                }else {
                                    // No uid in the profile response: use the device ID.
                                    SetMobile();
                                    UpdateUI();
                                }
                            }
                            @Override
                            public void onError(String error) {
                                if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                                Toast.makeText(BuyActivity.this, "Одноклассники ошибка: "+error, Toast.LENGTH_LONG).show();
                                SetMobile();
                                UpdateUI();
                            }
                        });
                    }
                    @Override
                    public void onError(String error) {
                        Toast.makeText(BuyActivity.this, "Одноклассники ошибка авторизации: "+error, Toast.LENGTH_LONG).show();
                        SetMobile();
                        UpdateUI();
                    }
                });
            }
        }
    }

    public void button_Click_id(View view) {
        // Debounce through the shared MyCode.button_pressed time: a tap less than about 500 ms
        // after the last accepted one is ignored, e.g. taps 300 ms apart launch the chooser once.
        if (MyCode.button_pressed + 500 <  System.currentTimeMillis()){
            MyCode.button_pressed = System.currentTimeMillis();
            Intent i =  new Intent(BuyActivity.this, ChoseType.class);
            GetTypeActivityResultLauncher.launch(i);
        }
    }

    /**
     * Reads the ro.serialno system property through reflection, since SystemProperties is not
     * public API; the Class object passed to invoke is ignored because get is static. Any failure
     * or empty value gives "emulator".
     */
    public String GetID() {
        String serial="";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) { }
        if (TextUtils.isEmpty(serial)) {
            serial = "emulator";
        }
        return serial;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, or "" if reading it throws.
     */
    public String GetID4() {
        String serial="";
        try {
            serial= android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }catch (Exception ignored){};
        return serial;
    }

    public void button_Click(View v) {
        // Dispatches the confirm and cancel buttons by view id; other ids do nothing.
        switch (v.getId()) {
            case R.id.buy_ok:
                buybuy();
                break;
            case R.id.buy_cancel:
                finish();
                break;
            default:break;
        }
    }

    /**
     * Checks the code only when both the typed code and my_id are non-empty, then closes the
     * screen whatever the outcome; the toast from buytrue or buyfalse is still shown after finish.
     */
    public void buybuy(){
        if (!e_code.getText().toString().equals("") && !my_id.toString().equals(""))
            checkcode();
        finish();
    }

    /**
     * Marks the app as pro in preferences; reached from a valid code, from Rest_Click and from
     * checkParse finding a purchase row.
     */
    public void buytrue(){

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), true);//true PRO
        editor.commit();
        Toast.makeText(this, "Вы перешли на Pro-версию!", Toast.LENGTH_LONG).show();
        finish();
    }
    /**
     * Only reports the mismatch; the pro flag is left untouched.
     */
    public void buyfalse(){
        Toast.makeText(this, "Неверный код", Toast.LENGTH_LONG).show();
    }
    /**
     * The expected code is MyCode.GetCode of the md5 hex of the rotated my_id; the typed code is
     * passed through MyCode.Lower and trimmed before comparison, so surrounding spaces do not fail
     * the check.
     */
    public void checkcode() {
        my_code=e_code.getText().toString();
        true_code=MyCode.GetCode(md5(md(my_id)));
        if (MyCode.Lower(my_code).trim().equals(true_code)){
            buytrue();
        }else {
            buyfalse();
        }
    }
    /**
     * Rotates the string left by 12 places modulo its length: "abcde" (shift 12 % 5 = 2) gives
     * "cdeab", and a 16-character string "abcdefghijklmnop" gives "mnopabcdefghijkl". An empty
     * string returns "" because the loop never runs.
     */
    private String md(String in) {
        StringBuilder digits= new StringBuilder();
        String outs="";
        int ser=12;
        int mlin=in.length();
        for(int i=0; i<mlin; i++){
            digits.append(in.charAt((i + ser) % mlin));
        }
        outs = digits.toString();
        return outs;
    }
    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * characters, or null when MD5 is unavailable.
     */
    private String md5(String s) {
        try {
// Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest  = digest.digest();
// Convert to Hex
            final int N=messageDigest.length;
            // Two hex characters per byte, so 32 for the 16-byte digest.
            final StringBuilder hexString = new StringBuilder(N << 1);
            for (int i=0; i<N; i++) {
                // Masking before shifting avoids sign extension: byte 0xA7 (-89) & 0xF0 is 0xA0,
                // shifted gives 10, written as 'a'; the low nibble 7 follows, giving "a7".
                hexString.append(Character.forDigit((messageDigest[i] & 0xF0) >> 4, 16));
                hexString.append(Character.forDigit((messageDigest[i] & 0x0F), 16));

            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Opens a prefilled support email whose body carries my_id, so support can compute or look up
     * the code for that ID.
     */
    public void Email_Click(View v){
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@coins.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Покупка кода");
        emailIntent.putExtra(Intent.EXTRA_TEXT,"Монеты стран бывшего СССР\nid= "+my_id);

        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendemail)));
    }
    /**
     * Treats the device as online only when the mobile or Wi-Fi network is CONNECTED; other
     * transports count as offline, and any exception gives false.
     */
    private boolean isNetworkOnline(Context context) {
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status= true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * Manual purchase search: the same query as checkParse, but with a progress dialog and an
     * alert for every outcome.
     */
    public void Rest_Click(View v){
        if (isNetworkOnline(this)){
            final ProgressDialog WaitingDialog;
            WaitingDialog = ProgressDialog.show(BuyActivity.this,
                    "Идет поиск покупки...", "Ищем pro-версию у id=\n"+my_id, true);
            // Table name comes from DeCode.decode of name_table with the four characters at
            // indices 12 to 15 of default_web_client_id.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(DeCode.decode(getString(R.string.name_table),getString(R.string.default_web_client_id).substring(12,16)));
            // The ID is lowercased and trimmed before matching the email column, and rows must
            // also match this app's typeAPP number; only a count is fetched.
            query.whereEqualTo("email",my_id.toLowerCase().trim());
            query.whereEqualTo("app", getResources().getInteger(R.integer.typeAPP));
            query.countInBackground(new CountCallback() {
                public void done(int count, ParseException e) {
                    // Dismiss the dialog before any alert or before buytrue closes the screen.
                    if (WaitingDialog != null && WaitingDialog.isShowing()) { WaitingDialog.dismiss(); }
                    if (e == null) {
                        if (count>0) {
                            buytrue();
                        } else{
                            MyCode.alert("Покупка у id=\n"+my_id+ "\nв приложении Монеты стран бывшего СССР не найдена!" +
                                    "\nУбедитесь, что покупка кода была совершена с указанного id.\n" +
                                    "Если id указан верно, напишите нам на почту\n"+
                                    "support@coins.example "+"поможем с восстановлением!",BuyActivity.this);
                        }
                    } else {
                        // Server or network error from the count query.
                        MyCode.alert("Ошибка при поиске покупки:"+e.getMessage().toString(),BuyActivity.this);
                    }
                }
            });
        }else {
            // Skips the query entirely when no mobile or Wi-Fi connection is up.
            MyCode.alert(getResources().getString(R.string.nointernet),this);
        }
    }

    /**
     * Silent purchase check run from UpdateUI: an empty ID skips it, a positive count calls
     * buytrue, and a zero count leaves the screen unchanged.
     */
    private void checkParse(String myid){
        if (!myid.equals("")){
            ParseQuery<ParseObject> query = ParseQuery.getQuery(DeCode.decode(getString(R.string.name_table),getString(R.string.default_web_client_id).substring(12,16)));
            query.whereEqualTo("email",myid.toLowerCase().trim());
            query.whereEqualTo("app", getResources().getInteger(R.integer.typeAPP));
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int i, ParseException e) {
                    // With no error, only a positive count has an effect.
                    if (e == null) {
                        if (i>0) {
                            buytrue();
                        }
                    }else{
                        // Query failed while online: show manual code entry
                        if (isNetworkOnline(BuyActivity.this)){
                            // Shows code entry and its buttons; an error while offline leaves them
                            // hidden.
                            linerCode.setVisibility(View.VISIBLE);
                            linerBut.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
