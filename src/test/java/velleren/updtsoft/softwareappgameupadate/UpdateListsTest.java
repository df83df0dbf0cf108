/*
 * Runs each check on both list screens of TestDevice.LISTS. fill empties both tables and stores
 * three rows whose names, update times and sizes each give a different order. sort drives the sort
 * popup and returns its label with the names the list then shows. The tests check that each sort
 * choice flips direction on every tap and that sorting an empty list toasts. They also check that
 * back either finishes the screen or opens a rate dialog whose two buttons both dismiss it.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sorting and leaving the installed-app and the system-app lists. */
@RunWith(RobolectricTestRunner.class)
public class UpdateListsTest {

    /** Stores Bravo (updated first, largest), Alpha and Charlie (updated last, smallest) in the list's table. */
    private static void fill(Class<? extends Activity> screen) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Both tables are cleared because the loop fills one list after the other, and the earlier
        // screen's rows must not remain.
        db.deleteAllData();
        db.deleteAllSystemData();
        // Passing lastupdate 1, 2, 3 and size 3000, 2000, 1000 makes the update order Bravo,
        // Alpha, Charlie and the size order its reverse.
        TestDevice.stored(screen, "Bravo", "1.0", null, 3000, 1);
        TestDevice.stored(screen, "Alpha", "1.0", null, 2000, 2);
        TestDevice.stored(screen, "Charlie", "1.0", null, 1000, 3);
    }

    /** Opens the sort popup, taps the choice and gives its label and the names the list then shows. */
    private static String sort(Activity screen, int choice) {
        screen.findViewById(R.id.sortbytext).performClick();
        // Idling lets the popup show, so getLatestPopupWindow below finds it.
        TestDevice.idle();
        TextView label = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(choice);
        label.performClick();
        TestDevice.idle();
        List<String> names = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.PendingUpdateslist);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // The label is read after the tap, so it names the direction that this tap chose.
        return label.getText() + ": " + String.join(" ", names);
    }

    @Test
    public void sortOrdersByNameLastUpdateAndSizeEachWay() {
        for (Class<? extends Activity> list : TestDevice.LISTS) {
            fill(list);
            Activity screen = Robolectric.buildActivity(list).setup().get();
            // Tapping the same choice twice flips its direction: name starts Descending, while
            // last update and size start Ascending.
            assertEquals("Name Descending: Charlie Bravo Alpha", sort(screen, R.id.sortbyname));
            assertEquals("Name Ascending: Alpha Bravo Charlie", sort(screen, R.id.sortbyname));
            assertEquals("Last Update Ascending: Bravo Alpha Charlie", sort(screen, R.id.sortbylastupdate));
            assertEquals("Last Update Descending: Charlie Alpha Bravo", sort(screen, R.id.sortbylastupdate));
            assertEquals("Size Ascending: Charlie Alpha Bravo", sort(screen, R.id.sortbysize));
            assertEquals("Size Descending: Bravo Alpha Charlie", sort(screen, R.id.sortbysize));
        }
    }

    @Test
    public void sortingAnEmptyListToasts() {
        TestDevice.network(false);
        for (Class<? extends Activity> list : TestDevice.LISTS) {
            Activity screen = Robolectric.buildActivity(list).setup().get();
            // Clears the toasts from setup, so only the sorts' toasts count.
            ShadowToast.reset();
            // The installed-app list scanned this app itself; its first sort reads the empty table.
            sort(screen, R.id.sortbyname);
            sort(screen, R.id.sortbyname);
            assertEquals("Data is not available", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backShowsTheRateDialogOrCloses() {
        for (Class<? extends Activity> list : TestDevice.LISTS) {
            fill(list);
            boolean closed = false, rated = false, closedDialog = false;
            // The test expects both outcomes across launches. It opens up to 100 fresh screens
            // until it has seen the screen close, the rate button and the close button.
            for (int tries = 0; tries < 100 && !(closed && rated && closedDialog); tries++) {
                Activity screen = Robolectric.buildActivity(list).setup().get();
                // Keeping the dialog from before the tap lets a new dialog be told apart; if the
                // same one is still latest, back opened none.
                Dialog before = ShadowDialog.getLatestDialog();
                screen.findViewById(R.id.back).performClick();
                TestDevice.idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog == before) {
                    assertTrue(screen.isFinishing());
                    closed = true;
                    continue;
                }
                assertFalse(screen.isFinishing());
                if (!rated) {
                    dialog.findViewById(R.id.ratenow_button).performClick();
                    TestDevice.idle();
                    // The rate button starts an ACTION_VIEW intent for this package's store page
                    // and leaves the screen open.
                    Intent store = shadowOf(screen).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, store.getAction());
                    assertEquals("http://play.google.com/store/apps/details?id=" + screen.getPackageName(),
                            store.getDataString());
                    assertFalse(screen.isFinishing());
                    rated = true;
                } else {
                    // Once rating has been seen, later dialogs take the close button, which
                    // finishes the screen.
                    dialog.findViewById(R.id.closerateus).performClick();
                    TestDevice.idle();
                    assertTrue(screen.isFinishing());
                    closedDialog = true;
                }
                // Either button dismisses the dialog.
                assertFalse(dialog.isShowing());
            }
            // Fails when 100 launches did not cover all three outcomes.
            assertTrue(closed && rated && closedDialog);
        }
    }
}
