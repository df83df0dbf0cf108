/*
 * Broadcast receiver that empties the daily-update table on each broadcast and loads the stored
 * app rows into installedApps. When a mobile or Wi-Fi network is up, it checks each app against
 * its store page one at a time. onReceive calls goAsync and starts a GetVersionCode task for
 * position 0. Each task scrapes a version in the background, and its onPostExecute stores a row if
 * that version is newer, then starts the task for the next position. After the last app, the code
 * rereads the daily-update table, notifies if any row exists and finishes the pending result.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DailyUpdateChecker extends BroadcastReceiver {

    /**
     * Apps loaded from the database in cursor order. Tasks index this list by position, so it must
     * not change while the chain runs.
     */
    List<AppList> installedApps;
    DatabaseHelper myDb;
    Context mcontext;
    /**
     * Index of the app whose task was started most recently. It starts at 0 to match the first
     * task and advances only in onPostExecute.
     */
    int appupdatecounter = 0;
    /**
     * Keeps the broadcast alive while the chained checks run; finished when the chain ends.
     */
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        mcontext = context;
        installedApps = new ArrayList<>();
        myDb = new DatabaseHelper(context);

        // Emptied first, so that after the run the table holds only the updates this broadcast
        // found.
        myDb.deleteAllDailyUpdateData();

        // Columns are read by index: 0 id, 1 name, 2 package, 3 installed version, 4 new version,
        // 5 update flag text, 6 size, 7 first install, 8 last update. Changing the query's column
        // order breaks this mapping.
        Cursor res = myDb.getAllNamesData(true);
        if (res != null) {
            while (res.moveToNext()) {
                AppList apps = new AppList();

                apps.setRecordid(res.getInt(0));
                apps.setName(res.getString(1));
                apps.setPackagename(res.getString(2));
                apps.setCurrentVersion(res.getString(3));
                apps.setNewVersion(res.getString(4));
                // Only "yes", in any case, marks an update; null or any other text means none.
                if (res.getString(5) != null) {
                    if (res.getString(5).equalsIgnoreCase("yes")) {
                        apps.setAppupdate(true);
                    } else {
                        apps.setAppupdate(false);
                    }
                } else {
                    apps.setAppupdate(false);
                }
                apps.setSize(res.getLong(6));
                apps.setFirstinstall(res.getLong(7));
                apps.setLastupdate(res.getLong(8));
                installedApps.add(apps);
            }
            res.close();
        }

        // With no apps or no network the method returns without goAsync, so the broadcast ends at
        // once and the emptied table stays empty.
        if (installedApps.size() > 0) {
            if (getInternet(mcontext)) {
                // goAsync must be called before onReceive returns. The result is finished either
                // when the network drops mid-run or after the last app.
                pendingResult = goAsync();
                // Only the first task starts here. Tasks run one after another, never in parallel,
                // because each one starts the next from onPostExecute.
                new GetVersionCode(installedApps.get(0).getCurrentVersion(), 0).execute();
            }
        }
    }

    /**
     * Posts one high-priority notification that opens DailyUpdatesListActivity; the chain calls it
     * after the last app only if the daily-update table has rows.
     */
    void shownotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentAction = new Intent(context, DailyUpdatesListActivity.class);
        intentAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentAction,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Random r = new Random();
        // A random id keeps earlier notifications from being replaced.
        int notificationid = r.nextInt();
        NotificationCompat.Builder builder;
        // Channels are required from API 26 on; creating the existing "default" channel again does
        // not fail.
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
            builder = new NotificationCompat.Builder(context, "default");
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText("Update available for your apps")
                .setSound(alarmSound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent);

        manager.notify(notificationid, builder.build());
    }


    /**
     * Fetches one app's store page and decides whether it has a newer version. currentVersion is
     * the installed version, and position indexes installedApps.
     */
    class GetVersionCode extends AsyncTask<Void, String, String> {

        String currentVersion;
        int position;

        GetVersionCode(String currentVersion, int position) {
            this.currentVersion = currentVersion;
            this.position = position;
        }

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            // An IOException from the fetch is swallowed, so newVersion stays null and
            // onPostExecute records no update.
            try {
                // The base URL comes from the system property "store.url" when set, and from the
                // default store host otherwise. The package name and hl=en are appended so the
                // page text is English, and the fixed user agent and referrer go with the request.
                Document document = Jsoup.connect(System.getProperty("store.url", "https://play.google.com") + "/store/apps/details?id=" + installedApps.get(position).getPackagename() + "&hl=en")
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                if (document != null) {
                    // Finds elements whose own text contains "Current Version" and takes the text
                    // of their sibling elements. Each sibling overwrites newVersion, so the result
                    // is the last sibling of the last match, or null when the label is absent.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                newVersion = sibElemet.text();
                            }

                        }
                    }
                }
            } catch (IOException e) {

            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            try {
                // Equal strings, ignoring case, mean no update. A null onlineVersion is never
                // equal, so it reaches the comparison, which throws, and the catch records no
                // update.
                if (!currentVersion.equalsIgnoreCase(onlineVersion)) {
                    // Versions are compared part by part as whole numbers. "1.4" vs "1.5" and
                    // "2.5" vs "2.10" record an update. A string like "1.2-beta" throws
                    // NumberFormatException and ends in the catch.
                    if (AppList.compareVersions(currentVersion, onlineVersion) < 0) {
                        // Set before the insert, so the row gets the flag "yes" and the scraped
                        // version as its new version.
                        installedApps.get(position).setAppupdate(true);
                        installedApps.get(position).setNewVersion(onlineVersion);


                        if (installedApps.get(position).isAppupdate()) {
                            // Copies name, package, both versions, size and both times into the
                            // daily-update table; size and times are the values read from the
                            // stored row.
                            myDb.insertDailyUpdateData(installedApps.get(position).getName(),
                                    installedApps.get(position).getPackagename(),
                                    installedApps.get(position).getCurrentVersion(),
                                    installedApps.get(position).getNewVersion(),
                                    "yes",
                                    installedApps.get(position).getSize(),
                                    installedApps.get(position).getFirstinstall(),
                                    installedApps.get(position).getLastupdate());

                        } else {
                            myDb.insertDailyUpdateData(installedApps.get(position).getName(),
                                    installedApps.get(position).getPackagename(),
                                    installedApps.get(position).getCurrentVersion(),
                                    installedApps.get(position).getNewVersion(),
                                    "no",
                                    installedApps.get(position).getSize(),
                                    installedApps.get(position).getFirstinstall(),
                                    installedApps.get(position).getLastupdate());
                        }
                    } else {
                        installedApps.get(position).setAppupdate(false);
                    }
                } else {
                    installedApps.get(position).setAppupdate(false);
                }
            } catch (Exception e) {
                // Any exception, including the parse failures described above, records no update
                // for this app, and the chain still continues below.
                installedApps.get(position).setAppupdate(false);
            }


            // More apps remain while the counter is below the last index. With 3 apps, tasks run
            // for positions 0, 1 and 2; after position 2 the counter equals 2, which is size minus
            // 1, so the final branch runs.
            if (appupdatecounter < installedApps.size() - 1) {
                appupdatecounter = appupdatecounter + 1;
                // The network is checked again before each fetch. If it is down, the chain stops
                // here without a notification, and the rows already inserted stay.
                if (getInternet(mcontext)) {
                    new GetVersionCode(installedApps.get(appupdatecounter).getCurrentVersion(), appupdatecounter).execute();
                } else {
                    pendingResult.finish();
                }
            } else {

                // Reads the table back instead of using installedApps, so the notification depends
                // only on the rows stored during this run.
                List<AppList> pendingUpdateList = new ArrayList<>();
                Cursor res = myDb.getAllDailyUpdateData();
                if (res != null) {
                    while (res.moveToNext()) {
                        AppList apps = new AppList();

                        apps.setRecordid(res.getInt(0));
                        apps.setName(res.getString(1));
                        apps.setPackagename(res.getString(2));
                        apps.setCurrentVersion(res.getString(3));
                        apps.setNewVersion(res.getString(4));
                        if (res.getString(5) != null) {
                            if (res.getString(5).equalsIgnoreCase("yes")) {
                                apps.setAppupdate(true);
                            } else {
                                apps.setAppupdate(false);
                            }
                        } else {
                            apps.setAppupdate(false);
                        }
                        apps.setSize(res.getLong(6));
                        apps.setFirstinstall(res.getLong(7));
                        apps.setLastupdate(res.getLong(8));
                        pendingUpdateList.add(apps);
                    }
                    res.close();
                }

                if (pendingUpdateList.size()>0){
                    shownotification(mcontext);
                }
                // Ends the broadcast started with goAsync; nothing may use the pending result
                // after this.
                pendingResult.finish();
            }

        }
    }


    /**
     * Returns true if a mobile or Wi-Fi network is connected.
     */
    boolean getInternet(Context c) {
        boolean have_connectedwifi = false;
        boolean have_connectedmobile = false;

        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null when the device has no network of that type, hence the null
        // check before reading its state.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
            have_connectedmobile = true;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
            have_connectedwifi = true;


        return have_connectedwifi || have_connectedmobile;
    }
}
