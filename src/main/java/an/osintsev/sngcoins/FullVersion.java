/*
 * Offers ways to unlock the app's full version and records the unlock in shared preferences. On
 * creation it reads the preference store and checks a stored week and day to decide whether the
 * ad-based day pass is already used today. It then shows region-specific buttons and connects to
 * Google Play Billing to load product details and restore earlier purchases. Purchases, restored
 * purchases and a Parse cloud function result all end in ByiByi, which writes the full-version
 * flag and closes the screen. The purchase click handlers first call checkfull, so an already
 * unlocked app closes instead of starting another purchase.
 */
package an.osintsev.sngcoins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullVersion extends AppCompatActivity {
    /**
     * Preference store opened in onCreate; every other method reads or writes through it, so
     * onCreate must run first.
     */
    private SharedPreferences mSettings;
    /**
     * Mirrors the stored full-version flag; only checkfull refreshes it, so it stays false until a
     * purchase click handler runs.
     */
    boolean mozg=false;
    /**
     * True when the stored ad date equals today's week and day; it selects the used variant of the
     * day-pass image and makes its click do nothing.
     */
    boolean mozg_day=false;
    private ImageView butB, butB2, butOnDay,butYandex;
    private BillingClient mBillingClient;
    /**
     * Filled by the asynchronous product query; launchBilling looks products up here, so a click
     * before the query returns finds no entry.
     */
    private Map<String, SkuDetails> mSkuDetailsMap=new HashMap<>();
    /**
     * Account id read from preferences in the name_ru branch and sent to the cloud function as the
     * email parameter when non-empty.
     */
    private String setid="";
    /**
     * Payment address returned by the cloud function; it stays empty until then, which keeps the
     * Yandex button hidden, and is passed as-is to Full3.
     */
    private String yandex_http="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullver);
        setTitle(getResources().getString(R.string.fullver));
// Получаем экземпляр объекта SharedPreferences
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        Integer adsDay =0;
        Integer adsMonth= 0;
        // mozg is still its initial false at this point, so the stored date check runs on each
        // creation.
        if (!mozg)	        {
            adsDay = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            adsMonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar calendar = Calendar.getInstance();
            // This reads the week of the year, which is compared with the value stored under the
            // ADSMONTH key; for example, a stored week 10 and day 5 set mozg_day only when today
            // is in week 10 and is the 5th.
            Integer MounthNow = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer DayNow = calendar.get(Calendar.DAY_OF_MONTH);
            if (MounthNow==adsMonth && DayNow==adsDay) mozg_day=true;
        }
        butOnDay = (ImageView) findViewById(R.id.byidayfull);
        butB = (ImageView) findViewById(R.id.butByi);
        butB2 = (ImageView) findViewById(R.id.butByi2);
        butYandex = (ImageView) findViewById(R.id.butYandex);
        // Only the build whose name resource equals name_ru shows the second purchase route and
        // asks the server about the Yandex option.
        if (!getResources().getString(R.string.name).equals("name_ru"))	        {
            butB2.setVisibility(View.GONE);
            butYandex.setVisibility(View.GONE);
        } else  	        {
            butB2.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space, so the cloud callback can
            // reveal it without shifting the layout.
            butYandex.setVisibility(View.INVISIBLE);
            setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");
            checkParse(setid);
        }

        if (mozg_day) butOnDay.setImageResource(R.drawable.proadmobadd);
        else butOnDay.setImageResource(R.drawable.proadmob);



        // Any failure while building or connecting the billing client hides the Play purchase
        // button instead of crashing the screen.
        try {
            mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                    // Only OK and ITEM_ALREADY_OWNED go further; cancels and errors are ignored
                    // silently.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && result.getResponseCode() !=
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) return;
                    // A null list stops here, so even ITEM_ALREADY_OWNED unlocks nothing without a
                    // purchase list.
                    if (purchases == null) return;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ByiByi();
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (int i=0;i<purchases.size();i++) {
                            // Purchases for other products in the same update are skipped; only
                            // the id in mSkuId is handled.
                            if (purchases.get(i).getSkus().contains(getResources().getString(R.string.mSkuId))) {
                                handlePurchase(purchases.get(i));
                            }
                        }
                    }
                }
            }).enablePendingPurchases()
                    .build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult setupBillingResult) {
                    // The buy button is shown only after a successful connection;
                    // onBillingServiceDisconnected does nothing, so the button keeps its state
                    // afterwards.
                    if (setupBillingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)	          {
                        butB.setVisibility(View.VISIBLE);
                        // Product details and owned purchases are both requested only after setup
                        // succeeds.
                        querySkuDetails();
                        mBillingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                        // The billing result code is not checked; only a null list
                                        // stops the restore loop.
                                        if (purchases==null) return;

                                        for (int i=0;i<purchases.size();i++) {
                                            if (purchases.get(i).getSkus().contains(getResources().getString(R.string.mSkuId))) {
                                                // Restored purchases that are not in the PURCHASED
                                                // state are skipped; only completed ones unlock the
                                                // app.
                                                if (purchases.get(i).getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                                                    // Restore the full version only for a token that matches the expected id
                                                    if (purchases.get(i).getPurchaseToken().contains(getResources().getString(R.string.trueId))) {
                                                        // ByiByi finishes the activity, and the restore
                                                        // toast is shown through this activity's context
                                                        // right after.
                                                        ByiByi();
                                                        Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                                                    } else alert(getResources().getString(R.string.msg_errore_token));
                                                }
                                            }
                                        }
                                    }
                                }
                        );

                    }
                }
                @Override
                public void onBillingServiceDisconnected() {}
            });


        } catch (Throwable t) {
            // Hiding butB here means no Play purchase can be started from this screen.
            butB.setVisibility(View.GONE);
        }

    }



    @Override
    public boolean  onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.aboutpro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item returns true, including unknown ones; only the about entry has an action.
        switch(item.getItemId()) {
            case R.id.menu_about_pro:
                Intent intent = new Intent(this, AboutFull.class);
                this.startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Called for each matching purchase from an update; unlocking happens in the acknowledgement
     * callback, so an already acknowledged purchase reaches no ByiByi call here.
     */
    public void handlePurchase(final @NonNull Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    // Both a successful acknowledgement and an already-owned answer lead to the
                    // unlock.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ByiByi();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        ByiByi();
                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            alert(getResources().getString(R.string.PENDING_purchased));
        }
    }

    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(getResources().getString(R.string.mSkuId));
        // A one-element list holding the single in-app product id.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Details are keyed by their product id, so launchBilling can look
                            // them up by the same mSkuId string.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                    }
                });

    }

    public void launchBilling(final String skuId) {
        // Any throwable while building the params or launching the flow shows the not-supported
        // message instead.
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(skuId))
                    .build();
            mBillingClient.launchBillingFlow(this, billingFlowParams);
        } catch (Throwable t) {
            alert(getResources().getString(R.string.msg_no_support));
        }
    }

     public void onClickByi (View view) {
		// checkfull may finish the activity; the mozg test then prevents starting a purchase on a
		// closing screen.
		checkfull();
		if (!mozg) {
            launchBilling(getResources().getString(R.string.mSkuId));
        }
    }
	
	public void onClickByi2 (View view) {
		checkfull();
		if (!mozg) {
            Intent intent2 = new Intent(FullVersion.this, BuyActivity.class);
            startActivity(intent2);
		}
	}
	

	/**
	 * Reads the flag that ByiByi writes, so a purchase completed elsewhere also closes this screen
	 * on the next click.
	 */
	public void checkfull() 	{
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
		if (mozg) finish(); //Завершение
	}	

	public void onClickYandex (View view) {
        checkfull();
        if (!mozg) {
            Intent intent2 = new Intent(FullVersion.this, Full3.class);
            // Passes the address from the cloud function under this extra key; Full3 receives an
            // empty string if the callback has not arrived.
            intent2.putExtra("an.osintsev.sng.http", yandex_http);
            startActivity(intent2);
        }
    }

	
	
	/**
	 * Uses the mozg_day value computed in onCreate; when the day pass is already used, the click
	 * does nothing.
	 */
	public void onClickbyiday(View view) {
		if (!mozg_day) {
		    Intent i = new Intent(FullVersion.this, AdsShow.class);
			startActivity(i);
			// Closes this screen, so returning from the ad screen does not land back on the
			// purchase choices.
			finish();
		}
	}
	
	
	void alert(String text) {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(FullVersion.this);
        a_builder.setMessage(text)
                .setNeutralButton("OK", null);
		AlertDialog alert = a_builder.create();
		alert.show();
	}
	
	/**
	 * The unlock path for every route in this class; commit writes synchronously, so the flag is
	 * stored before finish closes the activity.
	 */
	public void ByiByi() 	{
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), true);
        editor.commit();
		finish(); //Завершение
	}
private void checkParse(final String setid) 	{
		Map<String, Object> params = new HashMap<>();
		// The email key is sent only when an account id is known.
		if (!setid.equals("")) params.put("email", setid);
		if (getResources().getBoolean(R.bool.google))  params.put("google", 1);
		params.put("app", getResources().getInteger(R.integer.typeAPP));
        params.put("type", getResources().getInteger(R.integer.typeAPP));
        // The key parameter and its name are both built from resources at call time.
        params.put(getResources().getString(R.string.MyKey),DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4,14))));

		ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCheckPay), params, new FunctionCallback<HashMap>() {
			public void done(HashMap result, ParseException e) {
				// Errors or a null result leave the Yandex button invisible, as set in onCreate.
				if (e == null && result != null) {
				    Boolean pay= (Boolean) result.get("enabled");
                    String http_pay= (String) result.get("http_pay");
                    if (http_pay!=null) yandex_http = http_pay;
                    // The Yandex route is shown only when the server enables it and supplies a
                    // non-empty address.
                    if (Boolean.TRUE.equals(pay)  && !yandex_http.equals(""))  {
                        butYandex.setVisibility(View.VISIBLE);
                    } else butYandex.setVisibility(View.INVISIBLE);

                    Integer pay2= (Integer) result.get("count_buy");
					// A missing count is treated as zero; for example, count_buy 1 restores the
					// full version and closes the screen.
					if (pay2==null) pay2=0;
					if (pay2>0) {
                        Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                        ByiByi();
                    }

				}
			}
		});
	}
}
