/*
 * Lets the user choose how many days pass between reminder notifications, then schedules a
 * repeating alarm to match. The choice is kept as the int "notiday" in the "prefnotification"
 * preferences. onCreate reads it to highlight one of six image buttons. Each button's listener
 * redraws all six, commits its value, then calls updatenotificationtiming. That method saves
 * today's date in "brokenglspref", reads "notiday" back to get the interval, and sets an alarm
 * that broadcasts to BrokenNotificationUtils at 10:30 once per period.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationSettingActivity extends Activity {

    ImageView back;
    private AdView adView;
    /**
     * One image per allowed interval: 1, 2, 5, 10, 15 and 30 days.
     */
    ImageView dailynoti,daily2noti,daily5noti,daily10noti,daily15noti,monthlynoti;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        // Initializes the ads library with the app ID string before the banner request is built.
        MobileAds.initialize(this,getString(R.string.id_app));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        back= findViewById(R.id.back);
        dailynoti= findViewById(R.id.dailynoti);
        daily2noti= findViewById(R.id.daily2noti);
        daily5noti= findViewById(R.id.daily5noti);
        daily10noti= findViewById(R.id.daily10noti);
        daily15noti= findViewById(R.id.daily15noti);
        monthlynoti= findViewById(R.id.monthlynoti);

        // Same preferences file and "notiday" key that updatenotificationtiming reads later.
        final SharedPreferences notipref = getSharedPreferences("prefnotification",Context.MODE_PRIVATE);
        // Defaults to 1, so a user who never chose an interval sees the daily button highlighted.
        int notdayint =  notipref.getInt("notiday", 1);
        // Only highlights the stored choice; the other buttons keep their layout images. A stored
        // value outside the six cases highlights none.
        switch (notdayint){
            case 1:
                dailynoti.setImageResource(R.drawable.day1_presed);
                break;
            case 2:
                daily2noti.setImageResource(R.drawable.day2_presed);
                break;
            case 5:
                daily5noti.setImageResource(R.drawable.day5_presed);
                break;
            case 10:
                daily10noti.setImageResource(R.drawable.day10_presed);
                break;
            case 15:
                daily15noti.setImageResource(R.drawable.day15_presed);
                break;
            case 30:
                monthlynoti.setImageResource(R.drawable.monthly_presed);
                break;
        }

        dailynoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener sets its own button to pressed and the other five to unpressed, so
                // only one choice shows after any click.
                dailynoti.setImageResource(R.drawable.day1_presed);
                daily2noti.setImageResource(R.drawable.day2_unpresed);
                daily5noti.setImageResource(R.drawable.day5_unpresed);
                daily10noti.setImageResource(R.drawable.day10_unpresed);
                daily15noti.setImageResource(R.drawable.day15_unpresed);
                monthlynoti.setImageResource(R.drawable.monthly_unpresed);

                SharedPreferences.Editor editornoti = notipref.edit();
                editornoti.putInt("notiday",1);
                // commit finishes the write before updatenotificationtiming reads "notiday", so
                // the alarm interval matches this click.
                editornoti.commit();

                updatenotificationtiming();

                Toast.makeText(NotificationSettingActivity.this, "You have set daily notification", Toast.LENGTH_SHORT).show();
            }
        });

        daily2noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daily2noti.setImageResource(R.drawable.day2_presed);
                dailynoti.setImageResource(R.drawable.day1_unpresed);
                daily5noti.setImageResource(R.drawable.day5_unpresed);
                daily10noti.setImageResource(R.drawable.day10_unpresed);
                daily15noti.setImageResource(R.drawable.day15_unpresed);
                monthlynoti.setImageResource(R.drawable.monthly_unpresed);

                SharedPreferences.Editor editornoti = notipref.edit();
                // Value 2 gives an alarm interval of 2 × INTERVAL_DAY, which is 172800000 ms.
                editornoti.putInt("notiday",2);
                editornoti.commit();

                updatenotificationtiming();

                Toast.makeText(NotificationSettingActivity.this, "You have set 2 day notification", Toast.LENGTH_SHORT).show();

            }
        });

        daily5noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daily5noti.setImageResource(R.drawable.day5_presed);
                daily2noti.setImageResource(R.drawable.day2_unpresed);
                dailynoti.setImageResource(R.drawable.day1_unpresed);
                daily10noti.setImageResource(R.drawable.day10_unpresed);
                daily15noti.setImageResource(R.drawable.day15_unpresed);
                monthlynoti.setImageResource(R.drawable.monthly_unpresed);

                SharedPreferences.Editor editornoti = notipref.edit();
                editornoti.putInt("notiday",5);
                editornoti.commit();

                updatenotificationtiming();

                Toast.makeText(NotificationSettingActivity.this, "You have set 5 day notification", Toast.LENGTH_SHORT).show();
            }
        });

        daily10noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daily10noti.setImageResource(R.drawable.day10_presed);
                daily2noti.setImageResource(R.drawable.day2_unpresed);
                daily5noti.setImageResource(R.drawable.day5_unpresed);
                dailynoti.setImageResource(R.drawable.day1_unpresed);
                daily15noti.setImageResource(R.drawable.day15_unpresed);
                monthlynoti.setImageResource(R.drawable.monthly_unpresed);

                SharedPreferences.Editor editornoti = notipref.edit();
                // Value 10 gives 864000000 ms between alarms.
                editornoti.putInt("notiday",10);
                editornoti.commit();

                updatenotificationtiming();

                Toast.makeText(NotificationSettingActivity.this, "You have set 10 day notification", Toast.LENGTH_SHORT).show();
            }
        });

        daily15noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daily15noti.setImageResource(R.drawable.day15_presed);
                daily2noti.setImageResource(R.drawable.day2_unpresed);
                daily5noti.setImageResource(R.drawable.day5_unpresed);
                daily10noti.setImageResource(R.drawable.day10_unpresed);
                dailynoti.setImageResource(R.drawable.day1_unpresed);
                monthlynoti.setImageResource(R.drawable.monthly_unpresed);

                SharedPreferences.Editor editornoti = notipref.edit();
                editornoti.putInt("notiday",15);
                editornoti.commit();

                updatenotificationtiming();

                Toast.makeText(NotificationSettingActivity.this, "You have set 15 day notification", Toast.LENGTH_SHORT).show();
            }
        });

        monthlynoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthlynoti.setImageResource(R.drawable.monthly_presed);
                daily2noti.setImageResource(R.drawable.day2_unpresed);
                daily5noti.setImageResource(R.drawable.day5_unpresed);
                daily10noti.setImageResource(R.drawable.day10_unpresed);
                daily15noti.setImageResource(R.drawable.day15_unpresed);
                dailynoti.setImageResource(R.drawable.day1_unpresed);

                SharedPreferences.Editor editornoti = notipref.edit();
                // The code stores 30 days, not a calendar month, so the "monthly" reminder repeats
                // every 30 days whatever the month's length.
                editornoti.putInt("notiday",30);
                editornoti.commit();

                updatenotificationtiming();

                Toast.makeText(NotificationSettingActivity.this, "You have set monthly notification", Toast.LENGTH_SHORT).show();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through onBackPressed after 100 ms; the no-argument Handler posts to the
                // looper of the thread that created it, here the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 100);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // super runs the default back action, then finish ends this screen.
        super.onBackPressed();
        finish();
    }

    /**
     * Saves today's date and schedules the reminder alarm again from the stored interval; it runs
     * after every choice.
     */
    void updatenotificationtiming(){
        // Today's date goes under "brokenopen" in a separate preferences file; each new choice
        // overwrites it.
        final SharedPreferences brokenglspref = getSharedPreferences("brokenglspref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = brokenglspref.edit();
        Calendar today = Calendar.getInstance();
        // SimpleDateFormat uses the default locale and time zone, so the stored day is the
        // device's local day.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        String dayString = format.format(today.getTime());
        editor.putString("brokenopen",dayString);
        editor.commit();

        // The first trigger is today at 10:30:00 local time; if that moment has passed, the
        // repeating alarm fires at once and then keeps the interval.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY,10);
        calendar.set(Calendar.MINUTE,30);
        calendar.set(Calendar.SECOND,00);

        Intent myIntent = new Intent(NotificationSettingActivity.this, BrokenNotificationUtils.class);
        // Request code 0, FLAG_UPDATE_CURRENT and the same target class give an equal
        // PendingIntent each time. setRepeating therefore replaces the earlier reminder alarm
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(NotificationSettingActivity.this, 0, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        SharedPreferences notipref = getSharedPreferences("prefnotification",Context.MODE_PRIVATE);
        // INTERVAL_DAY is a long, so the product is one. 30 days is 2592000000 ms, which would
        // overflow an int. For 5 days the interval is 432000000 ms.
        long brknotitiminterval =  (notipref.getInt("notiday", 1)) * AlarmManager.INTERVAL_DAY;

        // RTC_WAKEUP triggers on wall-clock time and wakes the device. Since API 19, setRepeating
        // is inexact, so delivery can drift from 10:30.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),brknotitiminterval, pendingIntent);

    }
}
