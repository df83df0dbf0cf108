package velleren.updtsoft.softwareappgameupadate;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SystemAppsUpdateActivityTest {

    @Test
    public void checksOnlyUpdatedSystemAppsIntoTheSystemTable() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.updated", "1.1", "com.example.system", "2.0")) {
            TestDevice.install("com.example.updated", "Updated", "1.0",
                    ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 2048, 1000000);
            TestDevice.install("com.example.system", "System", "1.0", ApplicationInfo.FLAG_SYSTEM, 2048, 1000000);
            TestDevice.network(true);

            SystemAppsUpdateActivity screen = Robolectric.buildActivity(SystemAppsUpdateActivity.class).setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotNull(progress.findViewById(R.id.updateval));
            TestDevice.idleUntil(() -> !progress.isShowing());

            DatabaseHelper db = new DatabaseHelper(screen);
            assertEquals(Collections.singletonList("Updated yes 1.1"), TestDevice.rows(db.getAllSystemNamesData(true)));
            assertEquals(0, db.getAllNamesData(true).getCount());
            assertEquals(1, store.requests());
            assertEquals(Collections.singletonList("Updated 2 KB update_now"),
                    TestDevice.shown(screen.findViewById(R.id.PendingUpdateslist)));
        }
    }
}
