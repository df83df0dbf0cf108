package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import store.StoreServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do to Robolectric's device: apps, network, the store stand-in, time. */
final class TestDevice {

    /** The installed-app and the system-app update lists. */
    static final List<Class<? extends Activity>> LISTS =
            Arrays.asList(PendingUpdatesActivity.class, SystemAppsUpdateActivity.class);

    static final long DAY = 86400000L;

    private TestDevice() {
    }

    /** Starts the store stand-in with package, version pairs and points the app at it. */
    static StoreServer store(String... packageVersions) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (int i = 0; i < packageVersions.length; i += 2) {
            versions.put(packageVersions[i], packageVersions[i + 1]);
        }
        StoreServer store = new StoreServer(0, versions);
        System.setProperty("store.url", store.url());
        return store;
    }

    /** Connects or disconnects network types 0 (mobile) and 1 (Wi-Fi). */
    static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type = 0; type <= 1; type++) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Installs an app whose package file is size bytes long, updated at lastupdate. */
    static void install(String packagename, String name, String version, int flags, long size, long lastupdate)
            throws IOException {
        File apk = File.createTempFile(packagename, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packagename;
        info.versionName = version;
        info.firstInstallTime = lastupdate - DAY;
        info.lastUpdateTime = lastupdate;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packagename;
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A table's rows, each as "name update-flag new-version". */
    static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(1) + " " + cursor.getString(5) + " " + cursor.getString(4));
        }
        return rows;
    }

    /** The rows that a list shows, each as "name size image". */
    static List<String> shown(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_size)).getText() + " " + image(row.findViewById(R.id.btnUpdate)));
        }
        return rows;
    }

    /** The name of the drawable that an image view shows. */
    static String image(ImageView view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Stores the row of app com.example.[name] in the table of the list, as a scan does. */
    static void stored(Class<? extends Activity> list, String name, String version, String newversion,
                       long size, long lastupdate) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String packagename = "com.example." + name.toLowerCase(Locale.ROOT);
        String update = newversion == null ? "no" : "yes";
        if (list == PendingUpdatesActivity.class) {
            db.insertData(name, packagename, version, newversion, update, size, lastupdate - DAY, lastupdate);
        } else {
            db.insertSystemAppData(name, packagename, version, newversion, update, size, lastupdate - DAY, lastupdate);
        }
    }

    /** Lets the device run until done holds, for 20 s at the most, then draws the screen once more. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    /** Lets the device run until the store has answered requests pages and the app has read the answers. */
    static void idleUntilAnswered(StoreServer store, int requests) throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> store.requests() == requests && background.getActiveCount() == 0);
    }

    /** Lets 200 ms of the device's time pass: delayed clicks run and the screen is laid out. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
