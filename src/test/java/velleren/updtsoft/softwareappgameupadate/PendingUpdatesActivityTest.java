/*
 * Checks the installed-apps update screen. Online, the first visit shows a progress dialog, asks
 * the store about each user app, stores one row per app and lists them by name; a later visit
 * reads the stored table without a dialog or store request. Offline, the first visit shows the
 * not-connected alert and stores nothing.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PendingUpdatesActivityTest {

    @Test
    public void firstVisitChecksEachUserAppAgainstTheStoreAndLaterVisitsReadTheTable() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.behind", "1.5", "com.example.equal", "2.0",
                "com.example.ahead", "2.0", "com.example.minor", "1.10")) {
            TestDevice.install("com.example.behind", "Behind", "1.4", 0, 5000000, 3000000);
            TestDevice.install("com.example.equal", "Equal", "2.0", 0, 900000, 2000000);
            TestDevice.install("com.example.ahead", "Ahead", "2.1", 0, 4096, 2000000);
            TestDevice.install("com.example.unknown", "Unknown", "3.0", 0, 2048, 1000000);
            // 1.10 is newer than 1.9: versions compare part by part.
            TestDevice.install("com.example.minor", "Minor", "1.9", 0, 1024, 1000000);
            TestDevice.network(true);

            PendingUpdatesActivity screen = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotNull(progress.findViewById(R.id.updateval));
            // Once the dialog closes the check is over. Rows read name, update flag and store
            // version: only Behind (1.4 < 1.5) and Minor (1.9 < 1.10) get yes; Equal matches,
            // Ahead is ahead and Unknown has no store answer.
            TestDevice.idleUntil(() -> !progress.isShowing());

            // This app itself is a user app too; the store does not know it.
            assertEquals(Arrays.asList("Ahead no null", "App Update Checker no null", "Behind yes 1.5",
                    "Equal no null", "Minor yes 1.10", "Unknown no null"), TestDevice.rows(new DatabaseHelper(screen).getAllNamesData(true)));
            RecyclerView list = screen.findViewById(R.id.PendingUpdateslist);
            // Sizes divide by 1024 and drop the fraction: 5000000 bytes is 4882 KB, shown as 4 MB;
            // 900000 is 878 KB. This app's own size is read back from its row rather than fixed.
            assertEquals(Arrays.asList("Ahead 4 KB updated_app", "App Update Checker " + list.getChildAt(1)
                            .<TextView>findViewById(R.id.app_size).getText() + " updated_app",
                    "Behind 4 MB update_now", "Equal 878 KB updated_app", "Minor 1 KB update_now",
                    "Unknown 2 KB updated_app"),
                    TestDevice.shown(list));
            TextView name = list.getChildAt(2).findViewById(R.id.app_name);
            // Row 2 is Behind, whose name must use the updatetext.ttf font.
            assertEquals("updatetext.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());

            int asked = store.requests();
            PendingUpdatesActivity again = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
            TestDevice.idle();
            // The same latest dialog and request count show that the second visit opened no dialog
            // and asked the store nothing.
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertEquals(asked, store.requests());
            assertEquals(TestDevice.shown(list), TestDevice.shown(again.findViewById(R.id.PendingUpdateslist)));
        }
    }

    @Test
    public void offlineFirstVisitAlertsAndStoresNothing() {
        TestDevice.network(false);
        PendingUpdatesActivity screen = Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());
        assertEquals("Your internet is not connected",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, new DatabaseHelper(screen).getAllNamesData(true).getCount());
    }
}
