/*
 * Checks the reminder-interval screen and the reminder it schedules. Six choices line up by index
 * across the four arrays; each tap marks only that choice, saves its day count, stamps today's
 * date, leaves a single alarm at 10:30 repeating every that many days, and toasts. Firing the
 * alarm once after a choice only resets the stamp; the next firing empties both app tables and
 * posts a notification that opens the main screen.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reminder's settings, and the reminder that their alarm runs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    /**
     * Index i in CHOICES, IMAGES, DAYS and TOASTS describes the same choice, so the arrays must
     * keep the same length and order.
     */
    private static final int[] CHOICES = {R.id.dailynoti, R.id.daily2noti, R.id.daily5noti, R.id.daily10noti,
            R.id.daily15noti, R.id.monthlynoti};
    private static final String[] IMAGES = {"day1", "day2", "day5", "day10", "day15", "monthly"};
    private static final int[] DAYS = {1, 2, 5, 10, 15, 30};
    private static final String[] TOASTS = {"daily", "2 day", "5 day", "10 day", "15 day", "monthly"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The image of each choice, "+" where it shows pressed. */
    private static String marks(NotificationSettingActivity screen) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < CHOICES.length; i++) {
            String image = TestDevice.image((ImageView) screen.findViewById(CHOICES[i]));
            // Any image that is neither the pressed nor the unpressed one of its choice gives ?,
            // so a wrong drawable fails the comparison.
            marks.append(image.equals(IMAGES[i] + "_presed") ? "+" : image.equals(IMAGES[i] + "_unpresed") ? "-" : "?");
        }
        return marks.toString();
    }

    @Test
    public void eachChoiceIsMarkedSavedStampedAndSetsTheReminderAlarm() {
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // With nothing saved, the first (daily) choice shows pressed.
        assertEquals("+-----", marks(screen));
        for (int i = 0; i < CHOICES.length; i++) {
            screen.findViewById(CHOICES[i]).performClick();
            // For i = 2 the expected marks are "--" + "+" + "---", that is --+---.
            assertEquals("------".substring(0, i) + "+" + "------".substring(i + 1), marks(screen));
            assertEquals(DAYS[i], app.getSharedPreferences("prefnotification", Context.MODE_PRIVATE).getInt("notiday", 0));
            assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                    app.getSharedPreferences("brokenglspref", Context.MODE_PRIVATE).getString("brokenopen", null));
            // Still one alarm after each tap: a new choice replaces the earlier alarm.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(alarm.getTriggerAtMs());
            // Hour and minute are joined without zero padding, so 10:30 reads as written but a
            // time like 9:05 would read 9:5.
            assertEquals("10:30", start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE));
            // For the 15-day choice the interval is 15 × TestDevice.DAY.
            assertEquals(DAYS[i] * TestDevice.DAY, alarm.getIntervalMs());
            assertEquals(BrokenNotificationUtils.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            assertEquals("You have set " + TOASTS[i] + " notification", ShadowToast.getTextOfLatestToast());
        }
        // commit writes synchronously, so the new screen reads 5 and marks the third choice.
        app.getSharedPreferences("prefnotification", Context.MODE_PRIVATE).edit().putInt("notiday", 5).commit();
        assertEquals("--+---", marks(Robolectric.buildActivity(NotificationSettingActivity.class).setup().get()));
    }

    @Test
    public void theReminderSkipsOnceAfterAChoiceThenEmptiesTheListsAndItsNotificationOpensTheMainScreen() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        TestDevice.stored(PendingUpdatesActivity.class, "Installed", "1.0", null, 1, 1);
        TestDevice.stored(SystemAppsUpdateActivity.class, "System", "1.0", null, 1, 1);
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        screen.findViewById(R.id.daily2noti).performClick();
        PendingIntent reminder = alarms.getNextScheduledAlarm().operation;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences broken = app.getSharedPreferences("brokenglspref", Context.MODE_PRIVATE);

        // First firing after a choice: the stamp becomes no, nothing is posted and both tables
        // keep their row.
        reminder.send();
        TestDevice.idle();
        assertEquals("no", broken.getString("brokenopen", null));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, db.getAllNamesData(true).getCount());
        assertEquals(1, db.getAllSystemNamesData(true).getCount());

        // Second firing, with the stamp now no: both tables are emptied and the notification
        // appears.
        reminder.send();
        TestDevice.idle();
        assertEquals(0, db.getAllNamesData(true).getCount());
        assertEquals(0, db.getAllSystemNamesData(true).getCount());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Check for latest updates of your apps", shadowOf(notification).getContentText());
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
