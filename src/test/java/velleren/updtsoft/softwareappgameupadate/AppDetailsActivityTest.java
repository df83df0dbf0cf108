/*
 * Tests the app-details screen as opened from a row of either update list: the fields it shows,
 * and its store, launch, refresh, uninstall and back buttons. Refresh shows a dialog, asks the
 * store once and answers with a toast, or with the not-connected alert when offline or when the
 * store does not answer. Uninstall saves the row's record id, and the later removal broadcast for
 * that package closes both screens, reopens the list without the row and takes effect once only.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    /** Noon UTC on 15 March 2026, a day after the app was installed. */
    private static final long UPDATED = 1773576000000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the list and taps its first row, as the user does, and opens the details it starts. */
    private static AppDetailsActivity openFirstRow(Activity list) {
        ((RecyclerView) list.findViewById(R.id.PendingUpdateslist)).getChildAt(0).performClick();
        TestDevice.idle();
        Intent details = shadowOf(list).getNextStartedActivity();
        // setup runs the screen through create, start and resume, so its fields are filled before
        // the test reads them.
        return Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowOpensItsDetailsWhoseButtonsOpenTheStoreLaunchRefreshAndClose() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.example", "5")) {
            TestDevice.network(true);
            // Runs the same checks once for each list screen in TestDevice.LISTS.
            for (Class<? extends Activity> list : TestDevice.LISTS) {
                TestDevice.stored(list, "Example", "4", "5", 5000000, UPDATED);
                AppDetailsActivity details = openFirstRow(Robolectric.buildActivity(list).setup().get());
                // appsrc records which list opened the details: pending for the installed apps,
                // systemapp for the other list.
                assertEquals(list == PendingUpdatesActivity.class ? "pending" : "systemapp",
                        app.getSharedPreferences("packagepref", Context.MODE_PRIVATE).getString("appsrc", null));
                // Name, current version, store version with its button text, install and update
                // dates, size (5000000 bytes divided by 1024 twice, fraction dropped, is 4 MB) and
                // status, in that order.
                assertEquals(Arrays.asList("Example", "4", "5 UPDATE NOW", "14/03/2026", "15/03/2026", "4 MB",
                        "Update available for this application"), Arrays.asList(text(details, R.id.applicationname),
                        text(details, R.id.curversion), text(details, R.id.newversion), text(details, R.id.installdate),
                        text(details, R.id.last_update), text(details, R.id.appsize), text(details, R.id.updatestatus)));

                details.findViewById(R.id.newversionimage).performClick();
                Intent page = shadowOf(details).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, page.getAction());
                // The store page address is built from the package name.
                assertEquals("http://play.google.com/store/apps/details?id=com.example.example", page.getDataString());

                details.findViewById(R.id.btnlaunchnow).performClick();
                // The example package is only stored here, not installed, so there is nothing to
                // launch and a toast is shown instead.
                assertEquals("This application can not launch", ShadowToast.getTextOfLatestToast());

                // Counting requests before the tap shows that one refresh makes exactly one store
                // request.
                int asked = store.requests();
                details.findViewById(R.id.refreshlinear).performClick();
                Dialog refreshing = ShadowDialog.getLatestDialog();
                // The refresh dialog closing marks the request as finished.
                TestDevice.idleUntil(() -> !refreshing.isShowing());
                assertEquals(asked + 1, store.requests());
                assertEquals("Update available for this application!!", ShadowToast.getTextOfLatestToast());
                // The store still says 5, so the shown version does not change.
                assertEquals("5 UPDATE NOW", text(details, R.id.newversion));

                details.findViewById(R.id.back).performClick();
                TestDevice.idle();
                assertTrue(details.isFinishing());
            }
        }
    }

    @Test
    public void launchStartsAnAppThatHasALauncher() {
        Intent own = new Intent(app, AppDetailsActivity.class).putExtra("isupdate", "no")
                .putExtra("pckname", app.getPackageName());
        // This app's own package is installed and has a launcher, which the test expects to be the
        // splash.
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, own).setup().get();
        details.findViewById(R.id.btnlaunchnow).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshShowsAnEqualVersionAsUpdatedAndAlertsOffline() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.example", "4")) {
            // Stored without a store version, so the row opens as already updated before any
            // refresh.
            TestDevice.stored(PendingUpdatesActivity.class, "Example", "4", null, 5000000, UPDATED);
            TestDevice.network(true);
            AppDetailsActivity details = openFirstRow(Robolectric.buildActivity(PendingUpdatesActivity.class).setup().get());
            assertEquals("This application is already updated", text(details, R.id.updatestatus));
            details.findViewById(R.id.refreshlinear).performClick();
            Dialog refreshing = ShadowDialog.getLatestDialog();
            TestDevice.idleUntil(() -> !refreshing.isShowing());
            assertEquals("This application is already updated!!", ShadowToast.getTextOfLatestToast());

            // Offline, the alert is the latest dialog right after the tap, without waiting.
            TestDevice.network(false);
            details.findViewById(R.id.refreshlinear).performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert instanceof AlertDialog && alert.isShowing());
            assertEquals("Your internet is not connected", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();

            // Online, but the store does not answer: the same alert, not "already updated".
            TestDevice.network(true);
            store.close();
            // Toasts are cleared so that the zero count below proves the failed request showed no
            // toast.
            ShadowToast.reset();
            details.findViewById(R.id.refreshlinear).performClick();
            Dialog failed = ShadowDialog.getLatestDialog();
            TestDevice.idleUntil(() -> !failed.isShowing());
            Dialog failedAlert = ShadowDialog.getLatestDialog();
            assertTrue(failedAlert instanceof AlertDialog && failedAlert.isShowing());
            assertEquals("Your internet is not connected", ((TextView) failedAlert.findViewById(android.R.id.message)).getText().toString());
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void refreshComparesVersionsPartByPart() throws Exception {
        try (StoreServer store = TestDevice.store("com.example.minor", "1.10", "com.example.ahead", "4")) {
            TestDevice.network(true);
            // 1.9 against 1.10 must be an update, since 10 > 9 part by part even though 1.9 is the
            // larger decimal; installed 5 against store 4 must not be.
            for (String[] check : new String[][]{{"com.example.minor", "1.9", "Update available for this application!!"},
                    {"com.example.ahead", "5", "This application is already updated!!"}}) {
                Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("isupdate", "no")
                        .putExtra("pckname", check[0]).putExtra("curver", check[1]);
                AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
                details.findViewById(R.id.refreshlinear).performClick();
                Dialog refreshing = ShadowDialog.getLatestDialog();
                TestDevice.idleUntil(() -> !refreshing.isShowing());
                // The package name is the assertion message, naming the failing case.
                assertEquals(check[0], check[2], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void uninstallThenThePackageRemovedBroadcastDeletesTheRowAndReopensTheList() throws Exception {
        // The splash is built first because the package-removal receiver this test relies on is
        // registered there.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (Class<? extends Activity> list : TestDevice.LISTS) {
            TestDevice.stored(list, "Gone", "1.0", null, 5000000, UPDATED);
            TestDevice.stored(list, "Kept", "1.0", null, 5000000, UPDATED);
            // Only Gone is installed, so its package manager entry can be removed below.
            TestDevice.install("com.example.gone", "Gone", "1.0", 0, 2048, UPDATED);
            Activity screen = Robolectric.buildActivity(list).setup().get();
            // Gone sorts before Kept, so the first row is the one uninstalled.
            AppDetailsActivity details = openFirstRow(screen);

            details.findViewById(R.id.btnuninstallnow).performClick();
            Intent uninstall = shadowOf(details).getNextStartedActivity();
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
            assertEquals("package:com.example.gone", uninstall.getDataString());
            // The details screen's record id is saved under pckrecordid when uninstall is tapped.
            assertEquals(details.recordidint,
                    app.getSharedPreferences("packagepref", Context.MODE_PRIVATE).getInt("pckrecordid", -1));

            // Another package's removal leaves the list, its rows and the screens as they are.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
            TestDevice.idle();
            assertFalse(details.isFinishing() || screen.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());

            // The package is removed from the package manager before its broadcast is sent.
            shadowOf(app.getPackageManager()).removePackage("com.example.gone");
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
            TestDevice.idle();
            assertTrue(details.isFinishing() && screen.isFinishing());
            Intent reopened = shadowOf(app).getNextStartedActivity();
            assertEquals(list.getName(), reopened.getComponent().getClassName());
            Activity again = Robolectric.buildActivity(list, reopened).setup().get();
            // Only Kept is listed, with no store version, so its status shows updated_app.
            assertEquals(Collections.singletonList("Kept 4 MB updated_app"),
                    TestDevice.shown(again.findViewById(R.id.PendingUpdateslist)));

            // The request is used up: the same package's later removal does not reopen the list.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
            TestDevice.idle();
            assertFalse(again.isFinishing());
            // The reopen intent was already taken above, so null means this broadcast started
            // nothing.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void uninstallWithoutARecordOrPackageIsRefused() {
        // One intent lacks a record id, the other a package name; each on its own gets the Invalid
        // application toast.
        for (Intent intent : Arrays.asList(new Intent().putExtra("isupdate", "no").putExtra("pckname", "com.example.app"),
                new Intent().putExtra("isupdate", "no").putExtra("recordid", 1))) {
            AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class,
                    intent.setClass(app, AppDetailsActivity.class)).setup().get();
            details.findViewById(R.id.btnuninstallnow).performClick();
            assertEquals("Invalid application", ShadowToast.getTextOfLatestToast());
        }
    }
}
