/*
 * Lists the system apps that have received an update and marks which ones have a newer version on
 * the store's web page. That page is play.google.com unless the store.url system property names
 * another. Answers are kept in a local table through DatabaseHelper. On a visit with an empty
 * table, setAppUpdateData collects the updated system packages from the package manager and runs
 * GetVersionCode once per app as a chain: each task's onPostExecute stores one row and starts the
 * next, sharing installedApps and appupdatecounter while a modal dialog shows progress. Other
 * visits, and the three sort choices in the popup, read the table back into installedApps for
 * PendingAppsListAdapter.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class SystemAppsUpdateActivity extends Activity {
    ImageView back;
    RecyclerView PendingUpdateslist;
    /**
     * Read by the adapter at bind time, by the sort methods and by the scan tasks. Reading the
     * table replaces the whole list. During a scan it holds the package-manager entries, indexed
     * by each task's position.
     */
    List<AppList> installedApps;
    TextView remainingapptext,appnametext,updateprogval;
    ImageView appiconimage;
    ProgressBar updateval;
    /**
     * Index of the app being checked during a scan. It starts at 0, rises by one per answered task
     * and is never reset here.
     */
    int appupdatecounter=0;
    /**
     * Modal scan dialog. Its name, icon, bar, percent and count views are found once in onCreate,
     * then written by setAppUpdateData and GetVersionCode.
     */
    Dialog customprogress;
    DatabaseHelper myDb;
    TextView sortbytext;
    PopupWindow sortbyPopupWindow;
    /**
     * Each flag records the order last applied for its key, true meaning ascending. Name starts
     * true because the first list is read by name ascending, so the first tap on Name gives
     * descending. The other two start false, so their first tap passes true to the query.
     */
    boolean bolsortbyname = true;
    boolean bolsortbylastupdate = false;
    boolean bolsortbysize = false;
    private AdView adView;
    /**
     * Points at the most recently created instance of this activity. It is set only in onCreate
     * and never cleared here.
     */
    public static Context mSystemAppsUpdateContext;

    /**
     * Requests a banner ad, builds the scan dialog, fills the list and wires the sort popup and
     * back button. The dialog's views must be looked up before setAppUpdateData runs, because a
     * first-visit scan writes into them at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemappupdates);

        // The ads app id comes from the id_app string resource, and one banner request is made per
        // creation of this activity.
        MobileAds.initialize(this, getString(R.string.id_app));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        mSystemAppsUpdateContext=this;
        myDb = new DatabaseHelper(this);
        back = findViewById(R.id.back);
        PendingUpdateslist = findViewById(R.id.PendingUpdateslist);

        customprogress=new Dialog(SystemAppsUpdateActivity.this);
        customprogress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customprogress.setContentView(R.layout.custom_progress_dialog);
        customprogress.setCancelable(false);
        appnametext = customprogress.findViewById(R.id.appnametext);
        appiconimage = customprogress.findViewById(R.id.appiconimage);
        updateval = customprogress.findViewById(R.id.updateval);
        updateprogval = customprogress.findViewById(R.id.updateprogval);
        remainingapptext = customprogress.findViewById(R.id.remainingapptext);
        sortbytext = findViewById(R.id.sortbytext);

        // Runs after all dialog views are assigned; moving it above them would leave the scan
        // writing to null fields.
        setAppUpdateData();

        sortbytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built 100 ms after the tap, on the main thread. Each tap makes a
                // new PopupWindow from a freshly inflated layout, so label texts and colors start
                // from the layout's defaults while the three flags carry over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortbyPopupWindow = new PopupWindow(SystemAppsUpdateActivity.this);
                        sortbyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        View layout = getLayoutInflater().inflate(R.layout.sortby_window, null);
                        sortbyPopupWindow.setContentView(layout);
                        final TextView sortbyname = layout.findViewById(R.id.sortbyname);
                        final TextView sortbylastupdate = layout.findViewById(R.id.sortbylastupdate);
                        final TextView sortbysize = layout.findViewById(R.id.sortbysize);
                        sortbyname.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sorting re-reads the table rather than reordering installedApps
                                // in memory. When the current list is empty, for example on a
                                // device with no updated system apps, only a toast appears.
                                if(installedApps.size()>0) {
                                    sortbylastupdate.setText("Last Update Ascending");
                                    sortbysize.setText("Size Ascending");
                                    // The chosen key is shown in red and the other two in black,
                                    // and the other labels go back to their ascending wording.
                                    sortbyname.setTextColor(Color.parseColor("#FF5054"));
                                    sortbylastupdate.setTextColor(Color.BLACK);
                                    sortbysize.setTextColor(Color.BLACK);
                                    // The flag is flipped before the query and the label names the
                                    // order just applied. From the starting state, the first tap
                                    // queries with false and shows Name Descending, and the second
                                    // queries with true.
                                    if (bolsortbyname) {
                                        bolsortbyname = false;
                                        sortbyNameData(false);
                                        sortbyname.setText("Name Descending");
                                    } else {
                                        bolsortbyname = true;
                                        sortbyNameData(true);
                                        sortbyname.setText("Name Ascending");
                                    }
                                }else{
                                    Toast.makeText(SystemAppsUpdateActivity.this, "Data is not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        sortbylastupdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(installedApps.size()>0) {
                                    sortbyname.setText("Name Ascending");
                                    sortbysize.setText("Size Ascending");
                                    sortbylastupdate.setTextColor(Color.parseColor("#FF5054"));
                                    sortbyname.setTextColor(Color.BLACK);
                                    sortbysize.setTextColor(Color.BLACK);
                                    // Same toggle for last-update time: from the starting false,
                                    // the first tap queries with true and shows Last Update
                                    // Ascending, and the second queries with false.
                                    if (bolsortbylastupdate) {
                                        bolsortbylastupdate = false;
                                        sortbyLastUpdateData(false);
                                        sortbylastupdate.setText("Last Update Descending");
                                    } else {
                                        bolsortbylastupdate = true;
                                        sortbyLastUpdateData(true);
                                        sortbylastupdate.setText("Last Update Ascending");
                                    }
                                }else{
                                    Toast.makeText(SystemAppsUpdateActivity.this, "Data is not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        sortbysize.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(installedApps.size()>0) {
                                    sortbyname.setText("Name Ascending");
                                    sortbylastupdate.setText("Last Update");
                                    sortbysize.setTextColor(Color.parseColor("#FF5054"));
                                    sortbyname.setTextColor(Color.BLACK);
                                    sortbylastupdate.setTextColor(Color.BLACK);
                                    // Same toggle for size, also starting false, so the first tap
                                    // queries with true.
                                    if (bolsortbysize) {
                                        bolsortbysize = false;
                                        sortbySizeData(false);
                                        sortbysize.setText("Size Descending");
                                    } else {
                                        bolsortbysize = true;
                                        sortbySizeData(true);
                                        sortbysize.setText("Size Ascending");
                                    }
                                }else{
                                    Toast.makeText(SystemAppsUpdateActivity.this, "Data is not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Focusable lets the popup take touches and the back key. With a
                        // background drawable set and outside touch on, a tap outside closes it.
                        // It opens 20 pixels below the tapped label.
                        sortbyPopupWindow.setFocusable(true);
                        sortbyPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        sortbyPopupWindow.setOutsideTouchable(true);
                        sortbyPopupWindow.showAsDropDown(v, 0, 20);
                    }
                },100);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button waits 100 ms, then goes through onBackPressed, which may show
                // the rating dialog instead of leaving.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                },100);
            }
        });
    }
    /**
     * Rebuilds installedApps from the table in name order, in the given direction, and sets a
     * fresh vertical adapter. Columns are read by index: 0 record id, 1 name, 2 package, 3 current
     * version, 4 new version, 5 update flag text, 6 size, 7 first install time, 8 last update
     * time. The query must return them in that order. The flag is true only for "yes" in any
     * letter case; null or other text is false.
     */
    void sortbyNameData(boolean sortbyascending){
        Cursor userData = myDb.getAllSystemNamesData(sortbyascending);
        installedApps = new ArrayList<>();
        while (userData.moveToNext()) {
            AppList list = new AppList();
            list.setRecordid(userData.getInt(0));
            list.setName(userData.getString(1));
            list.setPackagename(userData.getString(2));
            list.setCurrentVersion(userData.getString(3));
            list.setNewVersion(userData.getString(4));
            String isappupdate=userData.getString(5);
            if (isappupdate != null) {
                if (isappupdate.equalsIgnoreCase("yes")) {
                    list.setAppupdate(true);
                } else {
                    list.setAppupdate(false);
                }
            } else {
                list.setAppupdate(false);
            }
            list.setSize(userData.getLong(6));
            list.setFirstinstall(userData.getLong(7));
            list.setLastupdate(userData.getLong(8));
            installedApps.add(list);
        }
        // The cursor is fully read before closing, so nothing below touches it.
        userData.close();
        // Setting a new adapter redraws every row from the rebuilt list.
        if(installedApps.size()>0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(SystemAppsUpdateActivity.this, RecyclerView.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(layoutManager);
            PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(pendingAppsListAdapter);
        }
    }

    /**
     * Same reading as sortbyNameData, but rows come from the last-update query. The column order
     * and flag rule are repeated in all four table readers, so a change to one must be made in
     * each.
     */
    void sortbyLastUpdateData(boolean sortbyascending){
        Cursor userData = myDb.getAllSystemLastUpdateData(sortbyascending);
        installedApps = new ArrayList<>();
        while (userData.moveToNext()) {
            AppList list = new AppList();
            list.setRecordid(userData.getInt(0));
            list.setName(userData.getString(1));
            list.setPackagename(userData.getString(2));
            list.setCurrentVersion(userData.getString(3));
            list.setNewVersion(userData.getString(4));
            String isappupdate=userData.getString(5);
            if (isappupdate != null) {
                if (isappupdate.equalsIgnoreCase("yes")) {
                    list.setAppupdate(true);
                } else {
                    list.setAppupdate(false);
                }
            } else {
                list.setAppupdate(false);
            }
            list.setSize(userData.getLong(6));
            list.setFirstinstall(userData.getLong(7));
            list.setLastupdate(userData.getLong(8));
            installedApps.add(list);
        }
        userData.close();
        if(installedApps.size()>0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(SystemAppsUpdateActivity.this, RecyclerView.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(layoutManager);
            PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(pendingAppsListAdapter);
        }
    }

    /**
     * Same reading as the other sort methods, with rows from the size query in the given
     * direction.
     */
    void sortbySizeData(boolean sortbyascending){
        Cursor userData = myDb.getAllSystemSizeData(sortbyascending);
        installedApps = new ArrayList<>();
        while (userData.moveToNext()) {
            AppList list = new AppList();
            list.setRecordid(userData.getInt(0));
            list.setName(userData.getString(1));
            list.setPackagename(userData.getString(2));
            list.setCurrentVersion(userData.getString(3));
            list.setNewVersion(userData.getString(4));
            String isappupdate=userData.getString(5);
            if (isappupdate != null) {
                if (isappupdate.equalsIgnoreCase("yes")) {
                    list.setAppupdate(true);
                } else {
                    list.setAppupdate(false);
                }
            } else {
                list.setAppupdate(false);
            }
            list.setSize(userData.getLong(6));
            list.setFirstinstall(userData.getLong(7));
            list.setLastupdate(userData.getLong(8));
            installedApps.add(list);
        }
        userData.close();
        if(installedApps.size()>0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(SystemAppsUpdateActivity.this, RecyclerView.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(layoutManager);
            PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(pendingAppsListAdapter);
        }
    }
    /**
     * Chooses between showing stored results and running a first scan. Zero rows means no scan has
     * been stored or the last one was dropped, and this triggers the scan; any row means the table
     * is shown as it is. The scan needs getInternet to be true. Offline, only an alert appears and
     * nothing is stored, so the next visit checks again. With no updated system apps the dialog
     * never opens and the list stays empty.
     */
    void setAppUpdateData(){
        Cursor userData = myDb.getAllSystemNamesData(true);
        if (userData.getCount() == 0) {
            installedApps = getInstalledApps();
            if (getInternet()) {
                if(installedApps.size()>0) {
                    // The dialog opens on the first app at 1% with a count of 0, for example
                    // "Checking for updates 0 off 12".
                    remainingapptext.setText("Checking for updates " + appupdatecounter + " off " + installedApps.size());
                    updateprogval.setText("1%");
                    updateval.setProgress(1);
                    appiconimage.setImageDrawable(installedApps.get(0).getIcon());
                    appnametext.setText(installedApps.get(0).getName());
                    customprogress.show();
                    // Only the task for index 0 starts here; each later one is started from the
                    // previous task's onPostExecute. So only one request is in flight at a time,
                    // which is what lets the tasks share appupdatecounter and installedApps.
                    new GetVersionCode(installedApps.get(0).getCurrentVersion(),0).execute();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(SystemAppsUpdateActivity.this);
                builder.setMessage("Your internet is not connected")
                        .setCancelable(false)
                        .setNegativeButton("ok", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else {
            // Same row reading as sortbyNameData, from the name-ascending cursor opened above.
            // That cursor is closed below, after either branch.
            installedApps = new ArrayList<>();
            while (userData.moveToNext()) {
                AppList list = new AppList();
                list.setRecordid(userData.getInt(0));
                list.setName(userData.getString(1));
                list.setPackagename(userData.getString(2));
                list.setCurrentVersion(userData.getString(3));
                list.setNewVersion(userData.getString(4));
                String isappupdate=userData.getString(5);
                if (isappupdate != null) {
                    if (isappupdate.equalsIgnoreCase("yes")) {
                        list.setAppupdate(true);
                    } else {
                        list.setAppupdate(false);
                    }
                } else {
                    list.setAppupdate(false);
                }
                list.setSize(userData.getLong(6));
                list.setFirstinstall(userData.getLong(7));
                list.setLastupdate(userData.getLong(8));
                installedApps.add(list);
            }
            if(installedApps.size()>0){
                LinearLayoutManager layoutManager = new LinearLayoutManager(SystemAppsUpdateActivity.this, RecyclerView.VERTICAL, false);
                PendingUpdateslist.setLayoutManager(layoutManager);
                PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
                PendingUpdateslist.setAdapter(pendingAppsListAdapter);
            }
        }
        userData.close();
    }
    /**
     * Leaves at once or first shows a rating dialog, chosen at random. x runs from 1 to 100 and
     * its 50 odd values show the dialog: 37 shows it and 42 finishes. The close icon dismisses the
     * dialog and finishes. Rate now dismisses it and opens this package's store page, leaving this
     * activity open underneath.
     */
    @Override
    public void onBackPressed() {
        Random ran = new Random();
        int x = ran.nextInt(100) + 1;
        if (x % 2 != 0) {
            final Dialog rateusdialog = new Dialog(SystemAppsUpdateActivity.this);
            rateusdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateusdialog.setContentView(R.layout.app_rate_popup);
            ImageView closerateus = rateusdialog.findViewById(R.id.closerateus);
            ImageView ratenow_button = rateusdialog.findViewById(R.id.ratenow_button);
            ratenow_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rateusdialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(intent);
                        }
                    }, 100);
                }
            });
            closerateus.setOnClickListener(new View.OnClickListener() {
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
        }else{
            finish();
        }
    }

    /**
     * Builds the scan list directly from the package manager, in the order it returns packages.
     * Times come from PackageInfo. An exception for one package, such as NameNotFoundException if
     * it is removed mid-loop, is printed and that package is skipped, so the list can be shorter
     * than the set of matching packages.
     */
    private List<AppList> getInstalledApps() {
        List<AppList> res = new ArrayList<AppList>();
        List<ApplicationInfo> packs = getPackageManager().getInstalledApplications(0);
        for (int i = 0; i < packs.size(); i++) {
            ApplicationInfo p = packs.get(i);
            // only system apps that have received an update
            if ((p.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                try {
                    String appName = p.loadLabel(getPackageManager()).toString();
                    String appPckg = p.packageName;
                    String curVer = getPackageManager().getPackageInfo(p.packageName, 0).versionName;
                    Drawable icon = p.loadIcon(getPackageManager());
                    // Size is the byte length of the file at publicSourceDir. File.length gives 0
                    // for a missing path, so such an app shows 0 KB rather than being skipped.
                    File file = new File(p.publicSourceDir);
                    long appsize = file.length();
                    long firstinstall = getPackageManager().getPackageInfo(p.packageName, 0).firstInstallTime;
                    long lastupdate = getPackageManager().getPackageInfo(p.packageName, 0).lastUpdateTime;
                    res.add(new AppList(appName, icon, appPckg, curVer, firstinstall, lastupdate, appsize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
    /**
     * Checks one app against its store page. doInBackground fetches and parses the page off the
     * main thread. onPostExecute, on the main thread, records the answer in installedApps and the
     * table, moves the dialog on and starts the task for the next index. current is the installed
     * version name and position the index it reports on.
     */
    class GetVersionCode extends AsyncTask<Void, String, String> {
        String current;
        int position;
        // True when the request failed for any reason but the store's 404 for an app it does not list.
        boolean failed;
        GetVersionCode(String current,int position){
            this.current=current;
            this.position=position;

        }
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // The store address comes from the store.url system property, with the package
                // name appended. hl=en asks for the English page, which is the language of the
                // label searched for below. A fixed user agent and referrer go with each request.
                Document document = Jsoup.connect(System.getProperty("store.url", "https://play.google.com") + "/store/apps/details?id=" + installedApps.get(position).getPackagename() + "&hl=en")
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Finds elements whose own text contains "Current Version" and reads their
                    // siblings. The loops overwrite newVersion, so the last sibling of the last
                    // match wins: a label with siblings "Info" and "3.1" yields "3.1". With no
                    // match newVersion stays null.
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
                // A 404 status leaves failed false. Another status such as 500, or an IOException
                // that is not a status error such as a timeout, sets it true.
                failed = !(e instanceof HttpStatusException) || ((HttpStatusException) e).getStatusCode() != 404;
            }
            // On any failure null is returned. The store's 404 counts as no update; any other
            // failure ends the scan in onPostExecute.
            return newVersion;
        }
        /**
         * Runs on the main thread after each fetch. position, not appupdatecounter, picks the row
         * to update; the two are equal because the tasks run one after another.
         */
        @Override
        protected void onPostExecute(String appversion) {
            super.onPostExecute(appversion);
            // A failed request is no answer: this scan's rows are dropped, so the next visit scans
            // again, as it does after an offline visit.
            if (failed) {
                myDb.deleteAllSystemData();
                customprogress.dismiss();
                new AlertDialog.Builder(SystemAppsUpdateActivity.this).setMessage("Your internet is not connected")
                        .setCancelable(false).setNegativeButton("ok", null).show();
                return;
            }
            try{
                // A null result (the store's 404 or no "Current Version" label found) never
                // equals a string, so it reaches the comparison, which throws and lands in the
                // catch below as no update.
                if(!current.equalsIgnoreCase(appversion)){
                    // Versions are compared part by part as whole numbers, so "1.10" is newer
                    // than "1.9". A name with a part that is not a number, like 1.2-beta, throws
                    // and counts as no update. Example: "2.5" against "3.0" sets the flag and
                    // stores "3.0" as the new version.
                    if(AppList.compareVersions(current, appversion)<0){
                        installedApps.get(position).setAppupdate(true);
                        installedApps.get(position).setNewVersion(appversion);
                    }else{
                        installedApps.get(position).setAppupdate(false);
                    }
                }else{
                    installedApps.get(position).setAppupdate(false);
                }
            }catch (Exception e){
                installedApps.get(position).setAppupdate(false);
            }
            // Every answered app is stored, with "yes" or "no". After one full pass the table is
            // non-empty, and setAppUpdateData reads from it from then on.
            if (installedApps.get(position).isAppupdate()) {
                myDb.insertSystemAppData(installedApps.get(position).getName(), installedApps.get(position).getPackagename(), installedApps.get(position).getCurrentVersion(), installedApps.get(position).getNewVersion(), "yes", installedApps.get(position).getSize(), installedApps.get(position).getFirstinstall(), installedApps.get(position).getLastupdate());
            } else {
                myDb.insertSystemAppData(installedApps.get(position).getName(), installedApps.get(position).getPackagename(), installedApps.get(position).getCurrentVersion(), installedApps.get(position).getNewVersion(), "no", installedApps.get(position).getSize(), installedApps.get(position).getFirstinstall(), installedApps.get(position).getLastupdate());
            }
            // The chain continues while an index remains: with N apps the last task runs at index
            // N-1, and then the list is shown. Progress is the counter over N. With 8 apps, after
            // the first answer the counter is 1, the text reads 1 off 8 and the bar shows 12,
            // since the int cast cuts 12.5 down. With one app the scan ends after its only answer.
            if(appupdatecounter<installedApps.size()-1) {
                appupdatecounter++;
                remainingapptext.setText("Checking for updates " + appupdatecounter + " off " + installedApps.size());
                float val = (appupdatecounter / (float) installedApps.size()) * 100;
                updateprogval.setText((int) val + "%");
                updateval.setProgress((int) val);
                appiconimage.setImageDrawable(installedApps.get(appupdatecounter).getIcon());
                appnametext.setText(installedApps.get(appupdatecounter).getName());
                new GetVersionCode(installedApps.get(appupdatecounter).getCurrentVersion(),appupdatecounter).execute();
            }else{
                // The final list is read back from the table in name order, so rows carry record
                // ids for the details screen, and bolsortbyname's starting true matches this
                // order.
                sortbyNameData(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(SystemAppsUpdateActivity.this, RecyclerView.VERTICAL, false);
                PendingUpdateslist.setLayoutManager(layoutManager);
                PendingAppsListAdapter pendingAppsListAdapter = new PendingAppsListAdapter();
                PendingUpdateslist.setAdapter(pendingAppsListAdapter);
                // The dialog is not cancelable, so once a scan has started it closes only here and
                // when a request fails.
                customprogress.dismiss();
            }
        }
    }
    /**
     * Uses the per-type NetworkInfo lookup. A type the device lacks returns null, and the checks
     * guard against that before reading its state.
     */
    boolean getInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either mobile or Wi-Fi being connected counts as online, and other types are not checked.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }
    /**
     * Shows the rows of installedApps, reading the field each time it binds or counts. Rows read
     * from the table are never given an icon here, which is why icons are looked up at bind time.
     */
    class PendingAppsListAdapter extends RecyclerView.Adapter<PendingAppsListAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pendingappitem, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            holder.app_name.setText(installedApps.get(position).getName());
            try {
                // Icons are looked up by package name at bind time. If the package is gone, the
                // view shows the default icon, not one a recycled row held.
                Drawable appIcon = getPackageManager().getApplicationIcon(installedApps.get(position).getPackagename());
                holder.app_icon.setImageDrawable(appIcon);
            }catch (Exception e){
                holder.app_icon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }
            // Apps flagged for an update get the update_now image; all others get updated_app.
            if(installedApps.get(position).isAppupdate()){
                holder.btnUpdate.setImageResource(R.drawable.update_now);
            }else{
                holder.btnUpdate.setImageResource(R.drawable.updated_app);
            }
            // Bytes become whole KB, and 1024 KB or more become whole MB, both rounded down.
            // 500,000 bytes shows 488 KB; 5,000,000 bytes is 4882 KB and shows 4 MB.
            long size=installedApps.get(position).getSize()/1024;
            if(size>=1024){
                long mb=size/1024;
                holder.app_size.setText(mb+" MB");
            }else{
                holder.app_size.setText(size+" KB");
            }
            // The tap is handled 100 ms later. It reads installedApps at that moment, using the
            // position this row was bound with.
            holder.linearparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // commit writes synchronously, so appsrc is saved as systemapp before
                            // the details screen starts.
                            SharedPreferences.Editor packagepref =getSharedPreferences("packagepref", Context.MODE_PRIVATE).edit();
                            packagepref.putString("appsrc", "systemapp");
                            packagepref.commit();
                            Intent appdetailsIntent=new Intent(SystemAppsUpdateActivity.this,AppDetailsActivity.class);
                            appdetailsIntent.putExtra("recordid",installedApps.get(position).getRecordid());
                            appdetailsIntent.putExtra("appname",installedApps.get(position).getName());
                            appdetailsIntent.putExtra("curver",installedApps.get(position).getCurrentVersion());
                            // For an app without an update, the current version is sent as newver,
                            // so the details screen always gets a version string in that extra.
                            if(installedApps.get(position).isAppupdate()){
                                appdetailsIntent.putExtra("newver",installedApps.get(position).getNewVersion());
                                appdetailsIntent.putExtra("isupdate","yes");
                            }else{
                                appdetailsIntent.putExtra("newver",installedApps.get(position).getCurrentVersion());
                                appdetailsIntent.putExtra("isupdate","no");
                            }
                            appdetailsIntent.putExtra("pckname",installedApps.get(position).getPackagename());
                            appdetailsIntent.putExtra("firstinstall",installedApps.get(position).getFirstinstall());
                            appdetailsIntent.putExtra("lastupdate",installedApps.get(position).getLastupdate());
                            appdetailsIntent.putExtra("appsize",installedApps.get(position).getSize());
                            startActivity(appdetailsIntent);
                        }
                    },100);
                }
            });
        }

        @Override
        public int getItemCount() {
            return installedApps.size();
        }

        /**
         * Looks up a row's views once when it is inflated, so recycled rows reuse them on each
         * bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView app_name,app_size;
            ImageView app_icon,btnUpdate;
            LinearLayout linearparent;
            public MyViewHolder(View itemview) {
                super(itemview);
                app_name=itemview.findViewById(R.id.app_name);
                app_size=itemview.findViewById(R.id.app_size);
                app_icon=itemview.findViewById(R.id.app_icon);
                btnUpdate=itemview.findViewById(R.id.btnUpdate);
                linearparent=itemview.findViewById(R.id.linearparent);
            }
        }
    }


}
