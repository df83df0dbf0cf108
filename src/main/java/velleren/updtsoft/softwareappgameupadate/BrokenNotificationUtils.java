/*
 * Broadcast receiver that alternates on a saved "brokenopen" flag. When the flag is "no" or unset,
 * it calls two delete-all methods of DatabaseHelper and posts a high-priority notification that
 * opens MainActivity. When the flag holds any other text, it only writes "no" back, so that
 * broadcast posts nothing and the next one does.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class BrokenNotificationUtils extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences brokenglspref = context.getSharedPreferences("brokenglspref", Context.MODE_PRIVATE);
        SharedPreferences.Editor brokenprefeditor = brokenglspref.edit();

        // A missing key reads as "no", and the test ignores case, so "NO" also takes this branch.
        if (brokenglspref.getString("brokenopen", "no").equalsIgnoreCase("no")) {

            // Both delete-all calls run before the notification, so whatever they clear is already
            // empty when the user opens the app from it.
            DatabaseHelper myDb = new DatabaseHelper(context);
            myDb.deleteAllData();
            myDb.deleteAllSystemData();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intentAction = new Intent(context, MainActivity.class);
            intentAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated broadcasts share one
            // PendingIntent, whose extras are replaced each time.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentAction,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Random r = new Random();
            // A random id makes each post a separate notification instead of replacing the
            // previous one; a rare repeated id would replace it.
            int notificationid = r.nextInt();

            NotificationCompat.Builder builder;
            // Notification channels exist from API 26 on. Creating the "default" channel again on
            // every broadcast does not fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                //Assign channel ID
                String channel_id = "default";
                NotificationChannel notificationChannel = new
                        NotificationChannel(channel_id, "Channel name", importance);

                //Set channel Description
                notificationChannel.setDescription("Channel description");

                //Set Notification channel for Notification Manager
                manager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(context, channel_id);
            } else {
                // Below API 26 the system ignores the channel id given to the builder.
                builder = new NotificationCompat.Builder(context, "default");
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText("Check for latest updates of your apps")
                    .setSound(alarmSound)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pIntent);

            manager.notify(notificationid, builder.build());
        }else{
            // Writing "no" limits the skip to a single broadcast; commit writes synchronously
            // before onReceive returns.
            brokenprefeditor.putString("brokenopen", "no");
            brokenprefeditor.commit();
        }
    }
}
