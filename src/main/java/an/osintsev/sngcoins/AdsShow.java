/*
 * Runs a screen with two Yandex ads, a rewarded video and an interstitial, that the user taps to
 * watch in order to unlock a section. onCreate asks once for ad consent and saves the answer, then
 * starts both loads. The load listeners set the reklama_* state and icon. The click handlers
 * either show a loaded ad or start a new load. fulversion grows by one when the video grants its
 * reward and when the interstitial is shown; at two, ChechFull saves the date fields and closes
 * the screen.
 */
package an.osintsev.sngcoins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.Calendar;

public class AdsShow extends Activity {
    /**
     * Only onRewarded sets 3, and in that state ClickVideo neither shows nor reloads, so a tap
     * does nothing.
     */
    int reklama_video=0;        //0-не загружена, 2-загружена, 3-просмотрена
    /**
     * Same states for the interstitial: 2 after a load, 3 once shown, 0 before loading or after a
     * failed load or show; ClickTable starts a new load only from 0.
     */
    int reklama_table=0;
    ImageView imagevideo, imagetable, krygvideo, krygtable;
    /**
     * Counts ads completed on this screen; e.g. video rewarded gives 1, then interstitial shown
     * gives 2, and ChechFull then closes the screen.
     */
    int fulversion=0;
    private SharedPreferences mSettings;
    /**
     * Ad unit ids are read from string resources in onCreate; they must be set before loadYandexAd
     * and loadYandexVideo build their requests.
     */
    private String yandex_inter_day="";
    private String yandex_video_day="";

    /**
     * Each loaded ad is held here until it is shown; it is nulled on a failed load or show and in
     * onDestroy.
     */
    private RewardedAd mVideoYandex = null;
    private InterstitialAd mInterstitialAd = null;

    private final String APP_PREFERENCES = "mysettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showads);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        imagevideo = (ImageView) findViewById(R.id.video);
        imagetable = (ImageView) findViewById(R.id.table);
        krygvideo = (ImageView) findViewById(R.id.video_kryg);
        krygtable = (ImageView) findViewById(R.id.table_kryg);

        // Start state: both ads shown as loading, and the video's completion circle off.
        krygvideo.setImageResource(R.drawable.kryg_off);
        imagevideo.setImageResource(R.drawable.video_load);
        imagetable.setImageResource(R.drawable.table_load);

        // True once either dialog button has been pressed, so the question keeps appearing on each
        // open until it is answered.
        boolean adsConsentAnswered = mSettings.getBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), false);

        // Must come before the load calls at the end of onCreate, which pass these ids into the
        // requests.
        yandex_inter_day=getString(R.string.inter_day);
        yandex_video_day=getString(R.string.video_day);

        if (!adsConsentAnswered) {
            TextView myMsg = new TextView(this);
            myMsg.setText(getResources().getString(R.string.title_apply_ads));
            myMsg.setPadding(20, 10, 20, 10);
            myMsg.setTypeface(null, Typeface.BOLD);
            myMsg.setTextColor(getResources().getColor(R.color.MainText));

            new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setCustomTitle(myMsg)
                    .setMessage(getResources().getString(R.string.body_apply_ads))
                    .setNegativeButton(getResources().getString(R.string.b_noapply),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Either button marks the question as answered; this one stores
                                // APP_Consent_Request as false and the neutral button stores true,
                                // and commit writes synchronously.
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                                editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), false);
                                editor.commit();
                            }
                        })
                    .setNeutralButton(getResources().getString(R.string.b_apply), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                                editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), true);
                                editor.commit();
                            }
                        })
                    .create()
                    .show();
            }


        // Both loads start at once, without waiting for the consent dialog to be answered.
        loadYandexVideo();
        loadYandexAd();
    }

    public void loadYandexAd() { //Загрузка рекламы
        // A new loader is made on each call, and its listener reports the result through
        // reklama_table, mInterstitialAd and the table icon.
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(this);
        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                reklama_table=2;
                imagetable.setImageResource(R.drawable.table_ready);
            }
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) { //при коде 3 реклама считается выключенной, иначе ошибка
                reklama_table=0;
                mInterstitialAd = null;
                if(adRequestError.getCode()!=3) {
                    imagetable.setImageResource(R.drawable.table_error);
                } else {
                    imagetable.setImageResource(R.drawable.table_off);
                }
            }
        });
        // The request carries the interstitial unit id from yandex_inter_day.
        final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(yandex_inter_day).build();
        interstitialAdLoader.loadAd(adRequestConfiguration);
    }

    public void loadYandexVideo() { //Загрузка рекламы (видео)
        // Mirrors loadYandexAd for the rewarded video, updating reklama_video, mVideoYandex and
        // the video icon.
        RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(this);
        rewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mVideoYandex = rewardedAd;
                reklama_video=2;
                imagevideo.setImageResource(R.drawable.video_ready);
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) { //при коде 3 реклама считается выключенной, иначе ошибка
                reklama_video=0;
                mVideoYandex = null;
                if(adRequestError.getCode()!=3) {
                    imagevideo.setImageResource(R.drawable.video_error);
                } else {
                    imagevideo.setImageResource(R.drawable.video_off);
                }
            }
        });
        final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(yandex_video_day).build();
        rewardedAdLoader.loadAd(adRequestConfiguration);
    }

    /**
     * State 2 attaches the event listener and then shows the video, so failure and reward
     * callbacks reach this screen; state 0 starts a new load; state 3 ignores the tap.
     */
    public void ClickVideo(View v) {
        if(reklama_video==2) {
            if (mVideoYandex != null) {
                mVideoYandex.setAdEventListener(new RewardedAdEventListener() {
                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdFailedToShow(@NonNull AdError adError) {
                        // Dropping back to 0 lets the next tap start a fresh load, and the error
                        // icon shows the failure.
                        reklama_video=0;
                        mVideoYandex=null;
                        imagevideo.setImageResource(R.drawable.video_error);
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression(ImpressionData impressionData) {
                    }

                    @Override
                    public void onRewarded(@NonNull Reward reward) {
                        // Completion is counted only when the reward is granted, not on show or
                        // dismiss, and ChechFull then decides whether both ads are done.
                        reklama_video=3;
                        imagevideo.setImageResource(R.drawable.video_off);
                        krygvideo.setImageResource(R.drawable.kryg_on);
                        fulversion=fulversion+1;
                        ChechFull();
                    }
                });
                mVideoYandex.show(this);
            }
        }
        // State 0 covers both an ad that has not loaded yet and one whose load or show failed.
        if(reklama_video==0) {
            imagevideo.setImageResource(R.drawable.video_load);
            loadYandexVideo();
        }
    }

    public void ClickTable(View v) {    //Если есть готовая реклама, то обрабатывается нажатие
        // In this state, a tap shows the ad and its listener does the counting.
        if(reklama_table==2) {  //значит реклама загружена и можно её показать
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);

                mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                    // The interstitial counts as watched as soon as it is shown, unlike the video,
                    // which waits for its reward; clearing mInterstitialAd and setting 3 stops it
                    // from being shown again.
                    @Override
                    public void onAdShown() {
                        mInterstitialAd = null;
                        reklama_table=3;
                        imagetable.setImageResource(R.drawable.table_off);
                        krygtable.setImageResource(R.drawable.kryg_on);
                        fulversion=fulversion+1;
                        ChechFull();
                    }

                    @Override
                    public void onAdFailedToShow(@NonNull AdError adError) {
                        // Resets to 0 so the next tap reloads, and marks the icon as failed.
                        reklama_table=0;
                        mInterstitialAd=null;
                        imagetable.setImageResource(R.drawable.table_error);
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression(ImpressionData impressionData) {
                    }
                });
            }
        }
        if(reklama_table==0) {  //реклама не загружена, поэтому при нажатии она попробует загрузиться
            loadYandexAd();
            imagetable.setImageResource(R.drawable.table_load);
        }
    }

    public void ChechFull() {   //если просмотрены обе рекламы, сохраняется дата разблокировки
        // Both ads have to complete: one alone leaves fulversion at 1, and the screen stays open.
        if (fulversion >= 2) {  //значит условия выполнены
            Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_razdelshow), Toast.LENGTH_LONG);
            toast.show();

            final Calendar calendar = Calendar.getInstance();
            // mesyac holds the week of the year, not the month, and is saved under the
            // APP_PREFERENCES_ADSMONTH key; e.g. on the 7th of a day in week 10, 10 and 7 are
            // stored.
            Integer mesyac = calendar.get(Calendar.WEEK_OF_YEAR);
            Integer den = calendar.get(Calendar.DAY_OF_MONTH);

            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(getString(R.string.APP_PREFERENCES_ADSMONTH), mesyac);
            editor.putInt(getString(R.string.APP_PREFERENCES_ADSDAY), den);
            // commit writes synchronously, so the values are saved before finish closes the
            // screen.
            editor.commit();

            finish();   //Этот класс закрывается, дальше обрабатывает программа
        }
    }

    private void destroyRewardedAd() {
        // Detaching the listener means no later callback touches this screen's views or state.
        if (mVideoYandex != null) {
            mVideoYandex.setAdEventListener(null);
            mVideoYandex = null;
        }
    }

    private void destroyInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Both ads are released before the superclass tears the activity down.
        destroyRewardedAd();
        destroyInterstitialAd();
        super.onDestroy();
    }
}
