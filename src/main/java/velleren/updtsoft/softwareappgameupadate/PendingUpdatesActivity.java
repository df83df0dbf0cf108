/*
 * Lists the user's installed non-system apps and marks each one whose store page shows a newer
 * version. On the first visit, when the local table is empty, setAppUpdateData reads the installed
 * packages and starts a chain of GetVersionCode tasks. Each task fetches one app's store page,
 * stores a row, and from onPostExecute starts the next one, advancing appupdatecounter and the
 * progress dialog. Later visits read the stored rows instead. The three sortby methods reload
 * installedApps from the database in the chosen order, and PendingAppsListAdapter renders whatever
 * installedApps holds at bind time, opening AppDetailsActivity on a tap.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PendingUpdatesActivity extends Activity {

    /**
     * Set to the newest instance in every onCreate and never cleared here; being static, it
     * outlives the activity that set it.
     */
    public static Context mPendingUpdatesContext;

    DatabaseHelper myDb;
    RecyclerView PendingUpdateslist;
    /**
     * The list every part of the screen reads: the scan indexes it by position, the adapter binds
     * and counts from it, and each sort replaces it with a new list that the adapter then reads
     * through this field.
     */
    List<AppList> installedApps;
    /**
     * updateprogval is first taken from the activity layout in onCreate and then reassigned to the
     * dialog's view, so progress text lands in the dialog.
     */
    TextView appnametext, remainingapptext, updateprogval;
    Dialog customprogress;
    ImageView back;
    /**
     * Index of the app the scan is on; it starts at 0, and only GetVersionCode.onPostExecute
     * advances it, never past installedApps.size() - 1.
     */
    int appupdatecounter = 0;
    PopupWindow sortbyPopupWindow;
    TextView sortbytext;
    ProgressBar updateval;
    ImageView appiconimage;
    /**
     * Toggle state per sort option; each tap flips its flag and passes the new value to the query.
     * Name starts true, so its first tap sends false; the other two start false, so their first
     * tap sends true.
     */
    boolean bolsortbyname = true, bolsortbylastupdate = false, bolsortbysize = false;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendingupdates);
        // Ads are initialized and the banner starts loading here; the rest of setup does not wait
        // for the ad.
        MobileAds.initialize(this, getString(R.string.id_app));
        adView = findViewById(R.id.adView);
        AdRequest adRequest =
                new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        mPendingUpdatesContext = this;
        myDb = new DatabaseHelper(this);
        back = findViewById(R.id.back);
        sortbytext = findViewById(R.id.sortbytext);
        updateprogval = findViewById(R.id.updateprogval);
        PendingUpdateslist = findViewById(R.id.PendingUpdateslist);
        // The progress dialog is built once; setAppUpdateData shows it and GetVersionCode fills
        // and dismisses it, so its child views are looked up now and kept in fields.
        customprogress = new Dialog(PendingUpdatesActivity.this);
        customprogress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customprogress.setContentView(R.layout.custom_progress_dialog);
        // The dialog is not cancelable, so it stays up until the scan ends.
        customprogress.setCancelable(false);
        appnametext = customprogress.findViewById(R.id.appnametext);
        appiconimage = customprogress.findViewById(R.id.appiconimage);
        updateval = customprogress.findViewById(R.id.updateval);
        updateprogval = customprogress.findViewById(R.id.updateprogval);
        remainingapptext = customprogress.findViewById(R.id.remainingapptext);

        // Must run after the dialog's views are found, since the scan path writes to them straight
        // away.
        setAppUpdateData();

        sortbytext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The popup is built 100 ms after the tap on the main thread, and a fresh popup
                // and layout are made on every tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortbyPopupWindow = new PopupWindow(PendingUpdatesActivity.this);
                        sortbyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        final View layout = getLayoutInflater().inflate(R.layout.sortby_window, null);
                        sortbyPopupWindow.setContentView(layout);
                        final TextView sortbyname = layout.findViewById(R.id.sortbyname);
                        final TextView sortbylastupdate = layout.findViewById(R.id.sortbylastupdate);
                        final TextView sortbysize = layout.findViewById(R.id.sortbysize);

                        sortbyname.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sorting needs a loaded list; with none, only a toast is shown.
                                // Each option resets the other two labels and colors and
                                // highlights itself before toggling.
                                if (installedApps.size() > 0) {
                                    sortbylastupdate.setText("Last Update Ascending");
                                    sortbysize.setText("Size Ascending");
                                    sortbyname.setTextColor(Color.parseColor("#FF5054"));
                                    sortbylastupdate.setTextColor(Color.BLACK);
                                    sortbysize.setTextColor(Color.BLACK);
                                    // Example: after loading, bolsortbyname is true, so the first
                                    // tap sets it false, queries with false and labels the option
                                    // Name Descending; the next tap reverses both.
                                    if (bolsortbyname) {
                                        bolsortbyname = false;
                                        sortbyNameData(false);
                                        sortbyname.setText("Name Descending");
                                    } else {
                                        bolsortbyname = true;
                                        sortbyNameData(true);
                                        sortbyname.setText("Name Ascending");
                                    }
                                } else {
                                    Toast.makeText(PendingUpdatesActivity.this, "Data is not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        sortbylastupdate.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (installedApps.size() > 0) {
                                    sortbyname.setText("Name Ascending");
                                    sortbysize.setText("Size Ascending");
                                    sortbylastupdate.setTextColor(Color.parseColor("#FF5054"));
                                    sortbyname.setTextColor(Color.BLACK);
                                    sortbysize.setTextColor(Color.BLACK);
                                    // Starting from false, the first tap here queries with true
                                    // and shows Last Update Ascending.
                                    if (bolsortbylastupdate) {
                                        bolsortbylastupdate = false;
                                        sortbyLastUpdateData(false);
                                        sortbylastupdate.setText("Last Update Descending");
                                    } else {
                                        bolsortbylastupdate = true;
                                        sortbyLastUpdateData(true);
                                        sortbylastupdate.setText("Last Update Ascending");
                                    }
                                } else {
                                    Toast.makeText(PendingUpdatesActivity.this, "Data is not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        sortbysize.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (installedApps.size() > 0) {
                                    sortbyname.setText("Name Ascending");
                                    sortbylastupdate.setText("Last Update");
                                    sortbysize.setTextColor(Color.parseColor("#FF5054"));
                                    sortbyname.setTextColor(Color.BLACK);
                                    sortbylastupdate.setTextColor(Color.BLACK);
                                    // Same toggle as the other options, starting from false, so
                                    // the first tap queries with true.
                                    if (bolsortbysize) {
                                        bolsortbysize = false;
                                        sortbySizeData(false);
                                        sortbysize.setText("Size Descending");
                                    } else {
                                        bolsortbysize = true;
                                        sortbySizeData(true);
                                        sortbysize.setText("Size Ascending");
                                    }
                                } else {
                                    Toast.makeText(PendingUpdatesActivity.this, "Data is not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The popup takes focus and accepts outside touches, and it is shown 20
                        // pixels below the tapped sort label.
                        sortbyPopupWindow.setFocusable(true);
                        sortbyPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        sortbyPopupWindow.setOutsideTouchable(true);
                        sortbyPopupWindow.showAsDropDown(view, 0, 20);
                    }
                }, 100);

            }
        });


        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handled 100 ms after the tap, so it goes through onBackPressed and its
                // rate dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 100);
            }
        });
    }

    /**
     * Rebuilds installedApps from the name-ordered query, passing the flag to the database helper
     * unchanged. Columns are read by index: 0 record id, 1 name, 2 package, 3 current version, 4
     * new version, 5 update flag text, 6 size, 7 first install time, 8 last update time.
     */
    void sortbyNameData(boolean bolsort) {
        Cursor cursor = myDb.getAllNamesData(bolsort);
        installedApps = new ArrayList<>();
        while (cursor.moveToNext()) {
            AppList appList = new AppList();
            appList.setRecordid(cursor.getInt(0));
            appList.setName(cursor.getString(1));
            appList.setPackagename(cursor.getString(2));
            appList.setCurrentVersion(cursor.getString(3));
            appList.setNewVersion(cursor.getString(4));
            // Only a case-insensitive "yes" marks an update; null or any other text means none.
            String getappupdate = cursor.getString(5);
            if (getappupdate != null) {
                if (getappupdate.equalsIgnoreCase("yes"))
                    appList.setAppupdate(true);
                else
                    appList.setAppupdate(false);
            } else {
                appList.setAppupdate(false);
            }
            appList.setSize(cursor.getLong(6));
            appList.setFirstinstall(cursor.getLong(7));
            appList.setLastupdate(cursor.getLong(8));
            installedApps.add(appList);
        }
        cursor.close();
        // A fresh layout manager and adapter are attached only when rows exist; with no rows the
        // view is not re-attached.
        if (installedApps.size() > 0) {
            LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(PendingUpdatesActivity.this, RecyclerView.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(verticalLayoutmanager);
            PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(pendingAppsListAdapter);
        }
    }

    /**
     * Same row mapping and attach rule as sortbyNameData, but the rows come from the last-update
     * query.
     */
    void sortbyLastUpdateData(boolean bolsort) {
        Cursor cursor = myDb.getAllLastUpdateData(bolsort);
        installedApps = new ArrayList<>();
        while (cursor.moveToNext()) {
            AppList appList = new AppList();
            appList.setRecordid(cursor.getInt(0));
            appList.setName(cursor.getString(1));
            appList.setPackagename(cursor.getString(2));
            appList.setCurrentVersion(cursor.getString(3));
            appList.setNewVersion(cursor.getString(4));
            String getappupdate = cursor.getString(5);
            if (getappupdate != null) {
                if (getappupdate.equalsIgnoreCase("yes"))
                    appList.setAppupdate(true);
                else
                    appList.setAppupdate(false);
            } else {
                appList.setAppupdate(false);
            }
            appList.setSize(cursor.getLong(6));
            appList.setFirstinstall(cursor.getLong(7));
            appList.setLastupdate(cursor.getLong(8));
            installedApps.add(appList);
        }
        cursor.close();
        if (installedApps.size() > 0) {
            LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(PendingUpdatesActivity.this, RecyclerView.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(verticalLayoutmanager);
            PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(pendingAppsListAdapter);
        }
    }

    /**
     * Same row mapping and attach rule as sortbyNameData, but the rows come from the size query.
     */
    void sortbySizeData(boolean bolsort) {
        Cursor cursor = myDb.getAllSizeData(bolsort);
        installedApps = new ArrayList<>();
        while (cursor.moveToNext()) {
            AppList appList = new AppList();
            appList.setRecordid(cursor.getInt(0));
            appList.setName(cursor.getString(1));
            appList.setPackagename(cursor.getString(2));
            appList.setCurrentVersion(cursor.getString(3));
            appList.setNewVersion(cursor.getString(4));
            String getappupdate = cursor.getString(5);
            if (getappupdate != null) {
                if (getappupdate.equalsIgnoreCase("yes"))
                    appList.setAppupdate(true);
                else
                    appList.setAppupdate(false);
            } else {
                appList.setAppupdate(false);
            }
            appList.setSize(cursor.getLong(6));
            appList.setFirstinstall(cursor.getLong(7));
            appList.setLastupdate(cursor.getLong(8));
            installedApps.add(appList);
        }
        cursor.close();
        if (installedApps.size() > 0) {
            LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(PendingUpdatesActivity.this, RecyclerView.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(verticalLayoutmanager);
            PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(pendingAppsListAdapter);
        }
    }

    /**
     * An empty table means no completed scan is stored, so installed apps are read and checked
     * online; otherwise the stored rows are shown and no network is used.
     */
    void setAppUpdateData() {
        Cursor cursor = myDb.getAllNamesData(true);
        if (cursor.getCount() == 0) {
            // Icons are loaded only on this path, for the progress dialog; rows read from the
            // database get no icon here, and the adapter loads icons itself.
            installedApps = getInstalledApps();
            // When offline, only an alert is shown and nothing is stored, so the next visit tries
            // the scan again.
            if (getInternet()) {
                // With no user apps found, neither the dialog nor a task starts, and the list
                // stays empty.
                if (installedApps.size() > 0) {
                    // The dialog starts at 0 of N and 1% for the first app; the first task gets
                    // position 0, and each later task is started by the one before it.
                    remainingapptext.setText("Checking for updates " + appupdatecounter + " off " + installedApps.size());
                    updateprogval.setText("1%");
                    updateval.setProgress(1);
                    appiconimage.setImageDrawable(installedApps.get(0).getIcon());
                    appnametext.setText(installedApps.get(0).getName());
                    customprogress.show();
                    GetVersionCode getVersionCode = new GetVersionCode(installedApps.get(0).getCurrentVersion(), 0);
                    getVersionCode.execute();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Your internet is not connected")
                        .setCancelable(false)
                        .setNegativeButton("ok", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            installedApps = new ArrayList<>();
            while (cursor.moveToNext()) {
                AppList appList = new AppList();
                appList.setRecordid(cursor.getInt(0));
                appList.setName(cursor.getString(1));
                appList.setPackagename(cursor.getString(2));
                appList.setCurrentVersion(cursor.getString(3));
                appList.setNewVersion(cursor.getString(4));
                String getappupdate = cursor.getString(5);
                if (getappupdate != null) {
                    if (getappupdate.equalsIgnoreCase("yes"))
                        appList.setAppupdate(true);
                    else
                        appList.setAppupdate(false);
                } else {
                    appList.setAppupdate(false);
                }
                appList.setSize(cursor.getLong(6));
                appList.setFirstinstall(cursor.getLong(7));
                appList.setLastupdate(cursor.getLong(8));
                installedApps.add(appList);
            }
            if (installedApps.size() > 0) {
                LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(PendingUpdatesActivity.this, RecyclerView.VERTICAL, false);
                PendingUpdateslist.setLayoutManager(verticalLayoutmanager);
                PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
                PendingUpdateslist.setAdapter(pendingAppsListAdapter);
            }
        }
        // Closed here for both branches, after the rows were read; the scan path only used its
        // count.
        cursor.close();
    }


    @Override
    public void onBackPressed() {
        // nextInt(100) + 1 gives 1 to 100, of which 50 are odd, so about half of back presses show
        // the rate dialog and the rest finish at once.
        int luckyNumber;
        Random random = new Random();
        luckyNumber = random.nextInt(100) + 1;
        if ((luckyNumber % 2) != 0) {
            final Dialog rateusdialog = new Dialog(PendingUpdatesActivity.this);
            rateusdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateusdialog.setContentView(R.layout.app_rate_popup);
            ImageView closerateus = rateusdialog.findViewById(R.id.closerateus);
            ImageView ratenow_button = rateusdialog.findViewById(R.id.ratenow_button);
            ratenow_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rating dismisses the dialog and opens the store page for this app's
                            // package but does not finish the activity; only the close button
                            // does.
                            rateusdialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }, 100);
                }
            });
            closerateus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rateusdialog.dismiss();
                            finish();
                        }
                    }, 100);
                }
            });
            rateusdialog.show();

        } else {
            finish();
        }

    }

    /**
     * Builds AppList entries for non-system packages with label, icon, version name, install times
     * and APK size in bytes from File.length of publicSourceDir. A package that throws while
     * loading is logged and left out, so the result can be shorter than the package count.
     */
    private List<AppList> getInstalledApps() {
        List<AppList> res = new ArrayList<AppList>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!isSystemPackage(p)) {
                try {
                    String appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
                    String package_name = p.applicationInfo.packageName;
                    String version = p.versionName;
                    Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                    File file = new File(p.applicationInfo.publicSourceDir);
                    long s = file.length();
                    res.add(new AppList(appname, icon, package_name, version, p.firstInstallTime, p.lastUpdateTime, s));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * A type whose NetworkInfo is null counts as not connected, and the state is read again for
     * each check rather than stored.
     */
    boolean getInternet() {
        ConnectivityManager connec = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only mobile and Wi-Fi are checked, so any other connection type counts as offline here.
        if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    // Checks one app against its store page; the next check is started from onPostExecute.
    class GetVersionCode extends AsyncTask<Void, String, String> {

        /**
         * The version name read from the package when the scan began; it is compared with the
         * store text after the request.
         */
        String currentVersion;
        /**
         * Index into installedApps of the app this task checks; it equals appupdatecounter when
         * the task is created.
         */
        int position;
        // True when the request failed for any reason but the store's 404 for an app it does not list.
        boolean failed;

        GetVersionCode(String crrVer, int position) {
            currentVersion = crrVer;
            this.position = position;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Stays null when the page has no matching label or the request throws.
            String newVersion = null;
            try {
                // The base address comes from the store.url system property when it is set, or
                // else from the default store host; the package name and an English language
                // parameter complete the query.
                Document document = Jsoup.connect(System.getProperty("store.url", "https://play.google.com") + "/store/apps/details?id=" + installedApps.get(position).getPackagename() + "&hl=en")
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Each element whose own text contains the label is visited, and every
                    // sibling's text overwrites newVersion, so the last sibling of the last match
                    // wins.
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
                // A 404 lets onPostExecute record the app and go on; any other IOException stops
                // the whole scan there.
                failed = !(e instanceof HttpStatusException) || ((HttpStatusException) e).getStatusCode() != 404;
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A failed request is no answer: this scan's rows are dropped, so the next visit scans
            // again, as it does after an offline first visit.
            if (failed) {
                myDb.deleteAllData();
                customprogress.dismiss();
                new AlertDialog.Builder(PendingUpdatesActivity.this).setMessage("Your internet is not connected")
                        .setCancelable(false).setNegativeButton("ok", null).show();
                // No next task is started after this return, so the scan ends at this app.
                return;
            }

            try {
                // A null onlineVersion, from the store's 404 or a page without the label, never
                // matches here, and the comparison then throws, so it lands in the catch and the
                // app is recorded as having no update. Version names with a part that is not a
                // number, such as "1.2-beta", also throw and are treated the same way.
                if (!currentVersion.equalsIgnoreCase(onlineVersion)) {
                    // A result below zero means the installed version is older, so the store text
                    // becomes the new version; an equal or newer installed version means no
                    // update.
                    if (AppList.compareVersions(currentVersion, onlineVersion) < 0) {
                        installedApps.get(position).setAppupdate(true);
                        installedApps.get(position).setNewVersion(onlineVersion);
                    } else {
                        installedApps.get(position).setAppupdate(false);
                    }
                } else {
                    installedApps.get(position).setAppupdate(false);
                }
            } catch (Exception e) {
                installedApps.get(position).setAppupdate(false);
            }

            // Every answered app gets a row, marked "yes" or "no". The next launch then finds a
            // non-empty table and skips the network scan.
            if (installedApps.get(position).isAppupdate()) {
                // Both branches store the same fields, and only the flag text differs, matching
                // the yes check used when rows are read back.
                myDb.insertData(installedApps.get(position).getName(), installedApps.get(position).getPackagename(), installedApps.get(position).getCurrentVersion(), installedApps.get(position).getNewVersion(), "yes", installedApps.get(position).getSize(), installedApps.get(position).getFirstinstall(), installedApps.get(position).getLastupdate());
            } else {
                myDb.insertData(installedApps.get(position).getName(), installedApps.get(position).getPackagename(), installedApps.get(position).getCurrentVersion(), installedApps.get(position).getNewVersion(), "no", installedApps.get(position).getSize(), installedApps.get(position).getFirstinstall(), installedApps.get(position).getLastupdate());
            }
            // Stops after the last index: with N apps, tasks run for positions 0 to N-1.
            if (appupdatecounter < installedApps.size() - 1) {
                appupdatecounter++;
                remainingapptext.setText("Checking for updates " + appupdatecounter + " off " + installedApps.size());
                // The percentage is apps finished over the total: with 40 apps and
                // appupdatecounter at 10, f is 25 and the bar shows 25%. The cast to float keeps
                // the division from truncating to 0.
                Float f = ((float) appupdatecounter / installedApps.size()) * 100;
                updateprogval.setText(f.intValue() + "%");
                updateval.setProgress((f.intValue()));
                appiconimage.setImageDrawable(installedApps.get(appupdatecounter).getIcon());
                appnametext.setText(installedApps.get(appupdatecounter).getName());
                // Starting the next task only here keeps the requests one at a time and in list
                // order.
                GetVersionCode getVersionCode = new GetVersionCode(installedApps.get(appupdatecounter).getCurrentVersion(), appupdatecounter);
                getVersionCode.execute();
            } else {
                // Replaces installedApps with the stored rows in name order; the adapter set next
                // is attached even when that query returns no rows and sortbyNameData attaches
                // none.
                sortbyNameData(true);
                LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(PendingUpdatesActivity.this, RecyclerView.VERTICAL, false);
                PendingUpdateslist.setLayoutManager(verticalLayoutmanager);
                PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
                PendingUpdateslist.setAdapter(pendingAppsListAdapter);
                customprogress.dismiss();
            }
        }
    }

    /**
     * Binds rows from installedApps on each call, so it shows whatever list the last load or sort
     * put there.
     */
    class PendingAppsListAdapter extends RecyclerView.Adapter<PendingAppsListAdapter.MyViewHolder> {
        /**
         * Shared by all rows; each view holder sets it as it is built, which is before any bind
         * uses it.
         */
        Typeface commonTypeface;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pendingappitem, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.app_name.setTypeface(commonTypeface);
            holder.app_size.setTypeface(commonTypeface);
            holder.app_name.setText(installedApps.get(position).getName());
            try {
                // The icon comes from the installed package at bind time; an uninstalled or
                // unreadable package falls back to the default activity icon.
                Drawable icon = getPackageManager().getApplicationIcon(installedApps.get(position).getPackagename());
                holder.app_icon.setImageDrawable(icon);
            } catch (Exception e) {
                holder.app_icon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }
            if (installedApps.get(position).isAppupdate())
                holder.btnUpdate.setImageResource(R.drawable.update_now);
            else
                holder.btnUpdate.setImageResource(R.drawable.updated_app);
            // Size goes from bytes to whole KB, then to whole MB when it is at least 1024 KB:
            // 5,000,000 bytes is 4882 KB and shows 4 MB, while 500,000 bytes is 488 KB and shows
            // 488 KB.
            long size = installedApps.get(position).getSize() / 1024;
            if (size / 1024 > 0) {
                long mb = size / 1024;
                holder.app_size.setText(mb + " MB");
            } else {
                holder.app_size.setText(size + " KB");
            }

            holder.linearparent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The source marker is written with commit, which returns only after
                            // it is saved, and this happens before the details screen starts.
                            SharedPreferences sharedPreferences = getSharedPreferences("packagepref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("appsrc", "pending");
                            editor.commit();
                            Intent appinfo = new Intent(PendingUpdatesActivity.this, AppDetailsActivity.class);
                            // The extras are read from installedApps at click time, using the
                            // position bound to this row.
                            appinfo.putExtra("recordid", installedApps.get(position).getRecordid());
                            appinfo.putExtra("appname", installedApps.get(position).getName());
                            appinfo.putExtra("curver", installedApps.get(position).getCurrentVersion());
                            if (installedApps.get(position).isAppupdate()) {
                                appinfo.putExtra("newver", installedApps.get(position).getNewVersion());
                                appinfo.putExtra("isupdate", "yes");
                            } else {
                                // With no update, newver carries the current version, so the
                                // details screen always gets a value.
                                appinfo.putExtra("newver", installedApps.get(position).getCurrentVersion());
                                appinfo.putExtra("isupdate", "no");
                            }
                            appinfo.putExtra("pckname", installedApps.get(position).getPackagename());
                            appinfo.putExtra("firstinstall", installedApps.get(position).getFirstinstall());
                            appinfo.putExtra("lastupdate", installedApps.get(position).getLastupdate());
                            appinfo.putExtra("appsize", installedApps.get(position).getSize());
                            startActivity(appinfo);

                        }
                    }, 100);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current list on each call, so after a sort it reports the new size.
            return installedApps.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView app_name;
            TextView app_size;
            ImageView app_icon, btnUpdate;
            LinearLayout linearparent;

            public MyViewHolder(View itemView) {
                super(itemView);
                app_name = itemView.findViewById(R.id.app_name);
                app_size = itemView.findViewById(R.id.app_size);
                app_icon = itemView.findViewById(R.id.app_icon);
                btnUpdate = itemView.findViewById(R.id.btnUpdate);
                linearparent = itemView.findViewById(R.id.linearparent);

                // A TextViewCustom is created for every holder only to fetch the typeface, which
                // replaces the adapter's shared field.
                TextViewCustom textViewCustom = new TextViewCustom(PendingUpdatesActivity.this);
                commonTypeface = textViewCustom.getCommonTypeface(PendingUpdatesActivity.this);
            }
        }
    }
}
