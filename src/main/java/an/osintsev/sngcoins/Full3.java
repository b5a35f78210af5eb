/*
 * Decides who the user is and whether they have already bought the Pro version, then either marks
 * Pro as unlocked or shows a payment page. The identity comes from a Google account, a VK or
 * Odnoklassniki sign-in, or a code derived from the device. It is kept both in the fields setid,
 * type and email and in shared preferences. onCreate either reuses a stored id or starts
 * ChoseType; the chosen sign-in answers in onActivityResult, and every path, including each
 * failure fallback through SetMobile, ends in UpdateUI. UpdateUI then runs a background Parse
 * count that leads to buytrue or LoadUrl.
 */
package an.osintsev.sngcoins;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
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

public class Full3 extends AppCompatActivity {

	/**
	 * Sign-in kind, mirrored in preferences: -1 none yet, 0 Google, 1 VK, 2 Odnoklassniki, 10
	 * device code; any other value gets the "none" icon and the warning text.
	 */
	private int type = -1;
	private SharedPreferences mSettings;
	private TextView TID;
	private ImageView img_type;
	private WebView picView;
	/**
	 * Empty means no identity yet. VK and Odnoklassniki ids get a "vk" or "ok" prefix, so a VK
	 * user 123 becomes "vk123".
	 */
	private String setid = "";
	private TextView texWarning;
	private String http="";
	/**
	 * Sent as the mail parameter of the payment page; stays empty unless a Google account name or
	 * a stored or returned email fills it.
	 */
	private String email="";
	/**
	 * Created only when the user picks option 2 in ChoseType, which is why onActivityResult checks
	 * it for null.
	 */
	private Odnoklassniki ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_yandex);

		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		setTitle("Pro-версия покупка");


		final Intent intent = getIntent();
		// Base address of the payment page, passed in by the starting activity; LoadUrl appends
		// the query to it.
		http = intent.getStringExtra("an.osintsev.sng.http");


		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");

		type = mSettings.getInt(getString(R.string.APP_PREFERENCES_MYTYPE), -1);

		img_type = (ImageView) findViewById(R.id.img_type);
		TID = (TextView) findViewById(R.id.textID);
		texWarning = (TextView) findViewById(R.id.texWarning);
		texWarning.setVisibility(View.GONE);
		picView = (WebView) findViewById(R.id.webyandex);
		picView.setWebViewClient(new MyWebViewClient());
		picView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = picView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		// включаем поддержку JavaScript
		webSettings.setJavaScriptEnabled(true);
		// Fetches the payment page from the network each time rather than showing a cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// No stored id means no sign-in has happened yet, so the user is asked for a method;
		// UpdateUI then runs from the result handlers instead of here.
		if (setid.equals("")) {
			Intent intentLog = new Intent(this, ChoseType.class);
			GetTypeActivityResultLauncher.launch(intentLog);
		} else {
			UpdateUI();
		}
	}

	private void UpdateUI() {
		TID.setText("Ваш ID: " + setid);

		// Hides any earlier page until checkParse decides; only LoadUrl makes the view visible
		// again.
		picView.clearView();
		picView.setVisibility(View.INVISIBLE);

		switch (type) {
			case 0: // Google
				img_type.setImageResource(R.drawable.type_google);
				// For Google the id is the account name itself, so it doubles as the email.
				email=setid;
				texWarning.setVisibility(View.GONE);
				break;
			case 1: // VK
				img_type.setImageResource(R.drawable.type_vk);
				String mymail = mSettings.getString(getString(R.string.APP_PREFERENCES_MYEMAIL), "");
				texWarning.setVisibility(View.GONE);
				if (!mymail.equals("")) {email=mymail;}
				break;
			case 2: // Одноклассники
				img_type.setImageResource(R.drawable.type_ok);
				String mymail2 = mSettings.getString(getString(R.string.APP_PREFERENCES_MYEMAIL), "");
				texWarning.setVisibility(View.GONE);
				if (!mymail2.equals("")) {email=mymail2;}
				break;
			case 10: // Телефон
				img_type.setImageResource(R.drawable.type_tel);
				texWarning.setVisibility(View.VISIBLE);
				break;
			default:
				img_type.setImageResource(R.drawable.type_none);
				texWarning.setVisibility(View.VISIBLE);
				break;
		}

		// The purchase check runs every time the identity is shown.
		checkParse(setid);
	}

	private void checkParse(String setid) {
		if (!setid.equals("")) {
			// The table name is not kept in plain form; DeCode builds it from one resource string,
			// using a slice of another as the key.
			ParseQuery<ParseObject> query = ParseQuery.getQuery(DeCode.decode(getString(R.string.name_table), getString(R.string.default_web_client_id).substring(12, 16)));
			// Lowercased and trimmed, so " Foo@x " and "foo@x" match the same record. The email
			// column is matched with every id kind, including "vk…" and "ok…" ids.
			query.whereEqualTo("email", setid.toLowerCase().trim());
			// Limits the match to records of this app.
			query.whereEqualTo("app", getResources().getInteger(R.integer.typeAPP));

			query.countInBackground(new CountCallback() {
				public void done(int count, ParseException e) {
					// If the query fails, neither branch runs and the page stays hidden.
					if (e == null) {
						if (count > 0) {
							buytrue();
						} else {
							LoadUrl();
						}
					}
				}
			});
		}
	}

	public void buytrue() {
		SharedPreferences.Editor ed = mSettings.edit();
		// commit writes synchronously, so the flag is saved before finish closes the screen.
		ed.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), true);
		ed.commit();
		Toast.makeText(this, "Вы перешли на Pro-версию!", Toast.LENGTH_LONG).show();
		finish();
	}


	private void LoadUrl() {
		if (!setid.equals("")) {
			try {
				picView.setVisibility(View.VISIBLE);
				// With setid "vk123" and an empty email the URL is http + "?data=vk123&mail=".
				String URL=http + "?data=" + setid+"&mail="+email;
				picView.loadUrl(URL);
			} catch (Throwable arg0) {
				// The toast is posted through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Full3.this, "Error: " + arg0.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aboutbuy, menu);
		return true;
	}

	/**
	 * Здесь обрабатываем нажатие на пункты меню.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {

		// Home acts as back, and the about item opens InfoTeaching. The method returns true for
		// every item, handled or not.
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			case R.id.menu_about_report_buy:
				//Вызвать информацио по обучению
				startActivity(new Intent(this, InfoTeaching.class));
				break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11001 is the request code used for the Google account picker in the launcher's case 0.
		if (requestCode == 11001) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String authAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (authAccount != null) {
					// The account name passes through MyCode.Lower before it is stored as the id.
					setid = MyCode.Lower(authAccount);
					SharedPreferences.Editor ed = mSettings.edit();
					ed.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
					ed.commit();
					type = 0;
					SharedPreferences.Editor ed2 = mSettings.edit();
					ed2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
					ed2.commit();
				} else {
					SetMobile();
				}
			} else {
				SetMobile();
			}
			// Runs after both the stored Google id and the device-code fallback.
			UpdateUI();
		} else {
			// Every other request code goes to the VK SDK first and is then offered to
			// Odnoklassniki below.
			VK.onActivityResult(
					requestCode,
					resultCode,
					data,
					new VKAuthCallback() {
						@Override
						public void onLogin(@NonNull VKAccessToken vkAccessToken) {
							if (vkAccessToken.getUserId() != null) {
								setid = "vk" + vkAccessToken.getUserId();
								SharedPreferences.Editor ed = mSettings.edit();
								ed.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
								ed.commit();
								type = 1;
								SharedPreferences.Editor ed2 = mSettings.edit();
								ed2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
								ed2.commit();
								// UpdateUI runs before the token's email is copied into email and
								// saved. LoadUrl reads email only when the background count
								// returns.
								UpdateUI();
								if (vkAccessToken.getEmail() != null) email = vkAccessToken.getEmail();
								if (!email.equals("")) {
									SharedPreferences.Editor edEmail = mSettings.edit();
									edEmail.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), email);
									edEmail.commit();
								}
							} else {
								SetMobile();
								UpdateUI();
							}
						}

						@Override
						public void onLoginFailed(@NonNull VKAuthException authException) {
							Toast.makeText(Full3.this, "VK Ошибка авторизации: " + authException, Toast.LENGTH_LONG).show();
							SetMobile();
							UpdateUI();
						}
					}
			);
			//Одноклассники ok
			if ((ok != null) && (ok.isActivityRequestOAuth(requestCode))) {
				ok.onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
					@Override
					public void onSuccess(final JSONObject jsonObject) {
						String session_secret_key = "";
						String access_token = "";
						// If access_token is missing, both values stay empty. If only
						// session_secret_key is missing, the token is reset to empty and the key
						// stays empty.
						try {
							access_token = jsonObject.getString("access_token");
							session_secret_key = jsonObject.getString("session_secret_key");
						} catch (JSONException e) {
							access_token = "";
						}
						HashMap<String, String> params = new HashMap<>();
						params.put("access_token", access_token);
						params.put("session_secret_key", session_secret_key);

						// A spinner that cannot be cancelled covers the screen until
						// users.getCurrentUser answers; both callbacks below dismiss it.
						final ProgressDialog WaitingDialog = new ProgressDialog(Full3.this, R.style.MyAlertDialog);
						WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						WaitingDialog.setMessage(getResources().getString(R.string.waitbody));
						WaitingDialog.setCancelable(false);
						WaitingDialog.show();

						// Asks the API for the signed-in user's uid and email, which become the
						// "ok" id and the stored email.
						ok.requestAsync("users.getCurrentUser", params, OkRequestMode.getDEFAULT(), new OkListener() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
								String uid = "";
								try {
									uid = jsonObject.getString("uid");
								} catch (JSONException e) {
								}
								try {
									email = jsonObject.getString("email");
									if (email == null) email = "";
								} catch (JSONException e) {
									email = "";
								}
								// Without a uid there is no usable identity, so the device code is
								// used instead.
								if (!uid.equals("")) {
									//auth
									setid = "ok" + uid;
									SharedPreferences.Editor ed = mSettings.edit();
									ed.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
									ed.commit();
									type = 2;
									SharedPreferences.Editor ed2 = mSettings.edit();
									ed2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
									ed2.commit();
									UpdateUI();
									if (!email.equals("")) {
										SharedPreferences.Editor edEmail = mSettings.edit();
										edEmail.putString(getString(R.string.APP_PREFERENCES_MYEMAIL), email);
										edEmail.commit();
									}
								} else {
									//Ошибка чтения
									SetMobile();
									UpdateUI();
								}
							}

							@Override
							public void onError(String s) {
								if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
								Toast.makeText(Full3.this, "Одноклассники ошибка: " + s, Toast.LENGTH_LONG).show();
								SetMobile();
								UpdateUI();
							}
						});
					}

					@Override
					public void onError(String s) {
						Toast.makeText(Full3.this, "Одноклассники ошибка авторизации: " + s, Toast.LENGTH_LONG).show();
						SetMobile();
						UpdateUI();
					}
				});
			}
		}
	}

	/**
	 * Registered as a field initializer, so the launcher exists before the activity starts;
	 * registerForActivityResult must be called before that point.
	 */
	private final ActivityResultLauncher<Intent> GetTypeActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						// Обработка результатов
						Intent dataType = result.getData();
						// Position chosen in ChoseType; -1 when absent, which falls to the
						// device-code branch.
						int ItemSelect = dataType.getIntExtra("an.osintsev.sng.position", -1);
						switch (ItemSelect) {
							case 0: //Google
								try {
									// Shows only accounts of type "com.google"; the choice comes
									// back to onActivityResult with code 11001.
									Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
									startActivityForResult(googlePicker, 11001);
								} catch (Exception e) {
									Toast.makeText(Full3.this, "Выбор google аккаунта не возможен!", Toast.LENGTH_LONG).show();
									SetMobile();
									UpdateUI();
								}
								break;
							case 1: //VK
								// Requests the email scope so the token can carry the email that
								// onLogin saves.
								VK.login(Full3.this, Arrays.asList(VKScope.EMAIL));
								break;
							case 2: { //OK
								// The Odnoklassniki app id and key are decoded with a key built
								// from TrueKey and a slice of default_web_client_id; the same key
								// is used for the redirect value on the next line.
								ok = Odnoklassniki.createInstance(Full3.this, DeCode.decode(getString(R.string.OKappID), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))), DeCode.decode(getString(R.string.OKappKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))));
								// Asks for the VALUABLE_ACCESS and GET_EMAIL permissions; the
								// answer arrives through onActivityResult.
								ok.requestAuthorization(Full3.this, DeCode.decode(getString(R.string.okauth), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(6, 12))), OkAuthType.ANY, "VALUABLE_ACCESS", "GET_EMAIL");
							}
							break;
							default: //Mobile
								SetMobile();
								UpdateUI();
								break;
						}
					} else {
						// Cancelling the chooser also falls back to the device code.
						SetMobile();
						UpdateUI();
					}
				}
			});

	public void button_Click_id(View view) {
		// A timestamp shared through MyCode debounces taps. With the last accepted tap at 1000 ms,
		// the next is accepted only after 1500 ms.
		if (MyCode.button_pressed + 500 < System.currentTimeMillis()) {
			MyCode.button_pressed = System.currentTimeMillis();
			Intent intentLog = new Intent(this, ChoseType.class);
			GetTypeActivityResultLauncher.launch(intentLog);
		}
	}

	public String GetID() {
		// Reads the ro.serialno system property through reflection, because SystemProperties is
		// not public API. Any failure or empty value gives "emulator".
		String serialNumber = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialNumber = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}
		return TextUtils.isEmpty(serialNumber) ? "emulator" : serialNumber;
	}

	public String GetID4() {
		String androidId = "";
		try {
			// Returns an empty string if the lookup throws.
			androidId = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return androidId;
	}

	private void SetMobile() {
		// The serial and ANDROID_ID are concatenated and hashed; MyCode.GetCode8 turns the hash
		// into the final id, which is stored under the same keys the sign-in paths use.
		setid = md5(GetID() + GetID4());
		setid = MyCode.GetCode8(setid);
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putString(getString(R.string.APP_PREFERENCES_MYID), setid);
		ed.commit();
		type = 10;
		SharedPreferences.Editor ed2 = mSettings.edit();
		ed2.putInt(getString(R.string.APP_PREFERENCES_MYTYPE), type);
		ed2.commit();
	}

	private String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.reset();
			// getBytes uses the platform default charset.
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
			for (byte hash : messageDigest) {
				// Masking before the shift keeps negative bytes in range. The high nibble comes
				// first, so 0x3A becomes "3a"; Character.forDigit gives lowercase letters.
				hexString.append(Character.forDigit((hash & 0xF0) >> 4, 16));
				hexString.append(Character.forDigit((hash & 0x0F), 16));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable.
		return null;
	}


	/**
	 * Keeps http and https links inside the payment view, reports page loads and errors to
	 * analytics, and hands other schemes to the system.
	 */
	private class MyWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Returning false lets the WebView load the link itself. Other schemes, such as tel:,
			// go to an ACTION_VIEW intent; returning true stops the WebView, even when no app can
			// open the link.
			if ((request.getUrl() == null) || (request.getUrl().toString().startsWith("http://")) || (request.getUrl().toString().startsWith("https://")))
				return false;
			else {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(request.getUrl().toString()));
					view.getContext().startActivity(i);
				} catch (Exception ex) {
				}
				return true;
			}
		}

		/**
		 * String overload used by older WebView versions, with the same rule.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String request) {
			if ((request == null) || (request.startsWith("http://")) || (request.startsWith("https://")))
				return false;
			else {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(request));
					view.getContext().startActivity(i);
				} catch (Exception ex) {
				}
				return true;
			}
		}

		public void onReceivedError(WebView view,
									WebResourceRequest request,
									WebResourceError error) {
			// Reports failed page loads with code 1 and the error text; a ParseException from the
			// report is ignored.
			if (!setid.equals("")) {
				try {
					MyCode.Analytics("an.osintsev.sngcoins", setid, 1, error.getDescription().toString(), getApplicationContext());
				} catch (ParseException e) {
				}
			}
		}

		public void onPageFinished(WebView view,
								   String url) {
			// Reports each finished page with code 0 and its URL.
			if (!setid.equals("")) {
				try {
					MyCode.Analytics("an.osintsev.sngcoins", setid, 0, url, getApplicationContext());
				} catch (ParseException e) {
				}
			}
		}
	}
}
