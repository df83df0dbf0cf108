/*
 * Taps each of the four main-screen entries in turn and checks which screen it starts; entries and
 * screens pair by index, so each entry must sit at the same position as its screen.
 */
package velleren.updtsoft.softwareappgameupadate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entries = {R.id.pendingupdates, R.id.systemappupdates, R.id.notificationsetting, R.id.privacypolicy};
        Class<?>[] screens = {PendingUpdatesActivity.class, SystemAppsUpdateActivity.class,
                NotificationSettingActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // one its own tap started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
