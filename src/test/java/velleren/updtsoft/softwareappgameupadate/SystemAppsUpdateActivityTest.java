/*
 * Checks the system-app screen's scan against a local store server. It installs packages with
 * chosen flags and versions and lets the screen run until its progress dialog hides. Then it
 * compares the system table, the installed-app table, the store's request count and the shown
 * rows. The second test closes the server before the first scan and expects a connection alert and
 * an empty table, then scans again with a server up.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemAppsUpdateActivityTest {

    @Test
    public void checksOnlyUpdatedSystemAppsIntoTheSystemTable() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.updated", "1.1", "com.example.system", "2.0",
                "com.example.ahead", "1.9")) {
            TestDevice.install("com.example.updated", "Updated", "1.0",
                    ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 2048, 1000000);
            // 1.10 is newer than the store's 1.9: versions compare part by part.
            TestDevice.install("com.example.ahead", "Ahead", "1.10",
                    ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 2048, 1000000);
            // Only FLAG_SYSTEM, without FLAG_UPDATED_SYSTEM_APP: the expected rows and the count
            // of 2 store requests show that this app is neither stored nor looked up.
            TestDevice.install("com.example.system", "System", "1.0", ApplicationInfo.FLAG_SYSTEM, 2048, 1000000);
            TestDevice.network(true);

            SystemAppsUpdateActivity screen = Robolectric.buildActivity(SystemAppsUpdateActivity.class).setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotNull(progress.findViewById(R.id.updateval));
            // The scan counts as finished when the progress dialog hides; idleUntil fails after 20
            // s.
            TestDevice.idleUntil(() -> !progress.isShowing());

            DatabaseHelper db = new DatabaseHelper(screen);
            // Each row is name, update flag and new version. Updated has 1.0 against the store's
            // 1.1, which gives yes 1.1; Ahead has 1.10 against 1.9, which gives no and no new
            // version.
            assertEquals(Arrays.asList("Ahead no null", "Updated yes 1.1"), TestDevice.rows(db.getAllSystemNamesData(true)));
            assertEquals(0, db.getAllNamesData(true).getCount());
            assertEquals(2, store.requests());
            // 2048 bytes show as 2 KB, and the button image differs with the update flag.
            assertEquals(Arrays.asList("Ahead 2 KB updated_app", "Updated 2 KB update_now"),
                    TestDevice.shown(screen.findViewById(R.id.PendingUpdateslist)));
        }
    }

    @Test
    public void aFailedStoreRequestStoresNothingSoTheNextVisitScansAgain() throws Exception {
        TestDevice.install("com.example.updated", "Updated", "1.0",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 2048, 1000000);
        TestDevice.network(true);
        // A server that is started and then closed leaves store.url on a port that nothing
        // answers, so the store request fails.
        TestDevice.store().close();
        SystemAppsUpdateActivity screen = Robolectric.buildActivity(SystemAppsUpdateActivity.class).setup().get();
        TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing() && !ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals("Your internet is not connected",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        DatabaseHelper db = new DatabaseHelper(screen);
        assertEquals(0, db.getAllSystemNamesData(true).getCount());

        // A new server gets a new free port and resets store.url; the database helper opened above
        // reads the same tables.
        try (StoreServer store = TestDevice.store("com.example.updated", "1.1")) {
            Robolectric.buildActivity(SystemAppsUpdateActivity.class).setup();
            Dialog again = ShadowDialog.getLatestDialog();
            TestDevice.idleUntil(() -> !again.isShowing());
            assertEquals(Collections.singletonList("Updated yes 1.1"), TestDevice.rows(db.getAllSystemNamesData(true)));
        }
    }
}
