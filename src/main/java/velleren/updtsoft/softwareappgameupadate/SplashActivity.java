/*
 * Shows the app name as a splash for three seconds while it sets up background work, then opens
 * MainActivity. Meanwhile it preloads a full-screen ad, schedules the daily DailyUpdateChecker
 * broadcast, and registers UninstallIntentReceiver for package removals.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    FadingTextView fadingTextView;
    InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this,getString(R.string.id_app));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.id_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // A new ad is requested after each close, so the instance can have another one loaded for
        // a later show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        fadingTextView=findViewById(R.id.fadingTextView);
        // The array has a single entry, so the fading view keeps showing the app name.
        final String[] texts = {getResources().getString(R.string.app_name)};

        fadingTextView.setTexts(texts);
        // set the time each text is displayed
        fadingTextView.setTimeout(2, TimeUnit.SECONDS);


        Calendar calendar = Calendar.getInstance();

        // The daily check starts today at 06:30:00, fires at once if that time has passed, then
        // repeats every 24 h. It uses request code 0 like the reminder alarm, but
        // the target class differs, so neither alarm replaces the other.
        calendar.set(Calendar.HOUR_OF_DAY,6);
        calendar.set(Calendar.MINUTE,30);
        calendar.set(Calendar.SECOND,0);

        Intent myIntent = new Intent(this, DailyUpdateChecker.class);
        // Each launch builds the same intent with FLAG_UPDATE_CURRENT, so it replaces the existing
        // daily alarm instead of stacking another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);

       try {
           UninstallIntentReceiver broadcastReceiver = new UninstallIntentReceiver();
           IntentFilter packageFilter = new IntentFilter();
           packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
           // The "package" data scheme is needed for the filter to match ACTION_PACKAGE_REMOVED,
           // because that broadcast carries a package: URI as its data.
           packageFilter.addDataScheme("package");
           // Registered on the application, so it outlives this screen, which finishes in 3 s.
           getApplicationContext().registerReceiver(broadcastReceiver,packageFilter);

       }catch (Exception e){

       }

        // After 3000 ms, MainActivity starts and this screen finishes. The interstitial is shown
        // only if its load has finished; otherwise the app moves on without an ad and only logs a
        // message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        }, 3000);


    }



}
