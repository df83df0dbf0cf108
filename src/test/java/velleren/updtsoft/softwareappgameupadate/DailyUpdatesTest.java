/*
 * Covers the daily check: the splash sets its alarm, and firing that alarm makes the check ask the
 * store about each stored installed app, keep in the daily table only those the store has newer,
 * and post a notification whose tap opens the daily list, whose rows open the details. With no
 * newer app or no network nothing is stored or posted, and an empty table shows the no-updates
 * text.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily check that the splash's alarm runs, and the list that its notification opens. */
@RunWith(RobolectricTestRunner.class)
public class DailyUpdatesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    /** Starts the app, which sets the daily alarm, and lets the alarm go off. */
    private void alarmGoesOff() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's alarm is the next scheduled one; sending its PendingIntent runs the check
        // as the alarm would.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theAlarmStoresTheNewerAppsAndItsNotificationOpensTheirList() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.behind", "1.5", "com.example.equal", "2.0",
                "com.example.minor", "2.10")) {
            TestDevice.stored(PendingUpdatesActivity.class, "Behind", "1.4", null, 5000000, 1000);
            TestDevice.stored(PendingUpdatesActivity.class, "Equal", "2.0", null, 5000000, 1000);
            TestDevice.stored(PendingUpdatesActivity.class, "Unknown", "3.0", null, 5000000, 1000);
            // 2.10 is newer than 2.5: versions compare part by part.
            TestDevice.stored(PendingUpdatesActivity.class, "Minor", "2.5", null, 5000000, 500);
            // A row already in the daily table before the check; it is gone afterwards, so the
            // check replaces the table rather than adding to it.
            db.insertDailyUpdateData("Stale", "com.example.stale", "1", "2", "yes", 1, 1, 1);
            TestDevice.network(true);

            alarmGoesOff();
            TestDevice.idleUntil(() -> shadowOf(notifications()).size() == 1);
            // Four stored rows, four requests: one per stored app, Unknown included though the
            // store lacks it.
            assertEquals(4, store.requests());
            // Behind (1.4 < 1.5) and Minor (2.5 < 2.10) stay; Equal has no newer version and
            // Unknown no store answer.
            assertEquals(Arrays.asList("Behind yes 1.5", "Minor yes 2.10"), TestDevice.rows(db.getAllDailyUpdateData()));
            Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
            assertEquals("Update available for your apps", shadowOf(notification).getContentText());

            notification.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            DailyUpdatesListActivity list = Robolectric.buildActivity(DailyUpdatesListActivity.class, opened).setup().get();
            assertEquals(View.GONE, list.findViewById(R.id.no_dailyupdates).getVisibility());
            assertEquals(Arrays.asList("Behind  update_now", "Minor  update_now"),
                    TestDevice.shown(list.findViewById(R.id.PendingUpdateslist)));

            ((RecyclerView) list.findViewById(R.id.PendingUpdateslist)).getChildAt(0).performClick();
            Intent details = shadowOf(list).getNextStartedActivity();
            assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
            // The store version, not the installed one, reaches the details as newver.
            assertEquals("1.5", details.getStringExtra("newver"));
        }
    }

    @Test
    public void noNewerAppOrNoNetworkPostsNothing() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.equal", "2.0")) {
            TestDevice.stored(PendingUpdatesActivity.class, "Equal", "2.0", null, 5000000, 1000);
            TestDevice.network(true);
            alarmGoesOff();
            // Waits for the online run's single request before going offline.
            TestDevice.idleUntilAnswered(store, 1);
            TestDevice.network(false);
            alarmGoesOff();
            TestDevice.idle();
            // Still one request: the offline run asked the store nothing, and neither run stored
            // or posted anything.
            assertEquals(1, store.requests());
            assertEquals(0, shadowOf(notifications()).size());
            assertEquals(0, db.getAllDailyUpdateData().getCount());
        }
    }

    @Test
    public void anEmptyDailyTableShowsTheNoUpdatesText() {
        DailyUpdatesListActivity list = Robolectric.buildActivity(DailyUpdatesListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_dailyupdates).getVisibility());
        // The list itself is hidden, not merely empty.
        assertEquals(View.GONE, list.findViewById(R.id.PendingUpdateslist).getVisibility());
    }
}
