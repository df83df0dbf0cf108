/*
 * Shows the details of one installed app, passed in as intent extras, and lets the user open its
 * store page, uninstall it, launch it or check the store for a newer version. onCreate fills the
 * views from the extras and wires the click listeners. The refresh control starts GetVersionCode,
 * which fetches the store page on a background thread, scrapes a version string and then, on the
 * main thread, rewrites the same version views onCreate filled. Before uninstalling, the record id
 * and package name are saved to the "packagepref" preferences. Banner and interstitial ads load at
 * creation, and the interstitial is offered when the user goes back.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.Date;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AppDetailsActivity extends Activity {

    /**
     * Static reference assigned in onCreate; it points at the most recently created instance of
     * this activity.
     */
    public static Context mAppDetailContext;
    ImageView back;
    ImageView btnuninstallnow, btnlaunchnow;
    LinearLayout refreshlinear;
    TextView appsize;
    TextView last_update;
    TextView installdate;
    TextView applicationname,curversion,newversion,updatestatus;
    View newversiondivider;
    LinearLayout newversionlinear;
    ImageView newversionimage;
    /**
     * Stays null unless the intent carries extras; the uninstall and launch handlers check it and
     * show a toast instead of acting.
     */
    String apppackagename = null;
    /**
     * -1 means no record id was passed; uninstall only proceeds when the id is greater than -1.
     */
    int recordidint = -1;
    private AdView adView;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);

        MobileAds.initialize(this, getString(R.string.id_app));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.id_full));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // The first ad is requested before this listener is set. Each close requests a fresh ad,
        // so onBackPressed can find a loaded one on a later visit.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        //Banner Ads

        MobileAds.initialize(this, getString(R.string.id_app));
        adView = findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().build();

        adView.loadAd(adRequest2);

        mAppDetailContext = this;
        back = findViewById(R.id.back);
        refreshlinear = findViewById(R.id.refreshlinear);
        appsize = findViewById(R.id.appsize);
        newversiondivider = findViewById(R.id.newversiondivider);
        newversionimage = findViewById(R.id.newversionimage);
        updatestatus = findViewById(R.id.updatestatus);
        installdate = findViewById(R.id.installdate);
        last_update = findViewById(R.id.last_update);
        applicationname = findViewById(R.id.applicationname);
        newversionlinear = findViewById(R.id.newversionlinear);
        curversion = findViewById(R.id.curversion);
        newversion = findViewById(R.id.newversion);
        btnuninstallnow = findViewById(R.id.btnuninstallnow);
        btnlaunchnow = findViewById(R.id.btnlaunchnow);

        Intent i = getIntent();
        // Without extras the views keep their layout defaults and apppackagename stays null.
        if (i != null && i.getExtras() != null) {
            recordidint = i.getIntExtra("recordid", -1);
            applicationname.setText(i.getStringExtra("appname"));
            curversion.setText(i.getStringExtra("curver"));
            String isupdate = i.getStringExtra("isupdate");
            apppackagename = i.getStringExtra("pckname");
            // Only "yes", in any case, marks a pending update. Any other value shows the app as
            // updated and hides the new-version row and its divider.
            if (isupdate.equalsIgnoreCase("yes")) {
                newversion.setText(i.getStringExtra("newver") + " UPDATE NOW");
                newversionlinear.setVisibility(View.VISIBLE);
                newversiondivider.setVisibility(View.VISIBLE);
                updatestatus.setText("Update available for this application");
                updatestatus.setTextColor(Color.RED);
            } else {
                newversion.setText(i.getStringExtra("newver"));
                updatestatus.setText("This application is already updated");
                newversionlinear.setVisibility(View.GONE);
                newversiondivider.setVisibility(View.GONE);
            }
            // A missing extra reads as 0, and 0 or a negative value shows "Not available" below.
            Long firstinstalllo = i.getLongExtra("firstinstall", 0);
            Long lastupdatelo = i.getLongExtra("lastupdate", 0);
            Long appsizelo = i.getLongExtra("appsize", 0);

            if(firstinstalllo >0){
                // The value is taken as epoch milliseconds and shown as day/month/year.
                String tempdate = DateFormat.format("dd/MM/yyyy",new Date(firstinstalllo)).toString();
                installdate.setText(tempdate);
            }else{
                installdate.setText("Not available");
            }

            if(lastupdatelo >0){
                String tempdate = DateFormat.format("dd/MM/yyyy",new Date(lastupdatelo)).toString();
                last_update.setText(tempdate);
            }else{
                last_update.setText("Not available");
            }

            //now get appsize
            long KBint= appsizelo / 1024;
            // Both divisions truncate. For 1,572,864 bytes: 1536 KB, then 1 MB, shown as "1 MB".
            // For 900,000 bytes: 878 KB, then 0 MB, so the KB figure is shown.
            long lastmbint = KBint / 1024;
            if(lastmbint>0){
                appsize.setText(lastmbint+ " MB");
            }else{
                appsize.setText(KBint+" KB");
            }
        }

        newversionimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //go to playstore
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + apppackagename)));
            }
        });

        // The package name must be set and the record id must be non-negative; otherwise the same
        // "Invalid application" toast appears.
        btnuninstallnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(apppackagename!=null){

                    if (recordidint > -1 ) {
                        try{

                            // commit() writes synchronously, so the record id and the package it
                            // belongs to are saved before the uninstall screen opens.
                            SharedPreferences prefs = getSharedPreferences("packagepref", MODE_PRIVATE);
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putInt("pckrecordid", recordidint);
                            ed.putString("pckname", apppackagename);
                            ed.commit();
                        }catch(Exception e){}



                        Intent intent = null;
                        // API 14 and later use ACTION_UNINSTALL_PACKAGE and older versions use
                        // ACTION_DELETE. Both receive the target as a "package:" URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                            intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);

                        } else {
                            intent = new Intent(Intent.ACTION_DELETE);
                        }

                        intent.setData(Uri.parse("package:"+apppackagename));
                        startActivity(intent);
                    }else{
                        Toast.makeText(AppDetailsActivity.this, "Invalid application",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(AppDetailsActivity.this, "Invalid application",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnlaunchnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(apppackagename!=null){
                    // Any exception from looking up or starting the launch intent is caught and
                    // shown as a toast.
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(apppackagename);
                        startActivity(launchIntent);
                    }catch(Exception e){
                        Toast.makeText(AppDetailsActivity.this, "This application can not launch",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(AppDetailsActivity.this, "This application can not launch",Toast.LENGTH_SHORT).show();
                }
            }
        });

        refreshlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check starts only when getInternet reports mobile or Wi-Fi. It compares
                // against the version text on screen at click time, which onPostExecute rewrites
                // with the same current value, so repeated refreshes keep the same baseline.
                if (getInternet()) {
                    new GetVersionCode(curversion.getText().toString(), apppackagename).execute();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppDetailsActivity.this);
                    builder.setMessage("Your internet is not connected").setCancelable(
                            false).setNegativeButton("ok", null);

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //go to back
                Handler h = new Handler();
                // The back action runs 100 ms after the tap, through the same onBackPressed path
                // as the hardware back key.
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 100);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first. The interstitial is then shown only if one has loaded;
        // otherwise only a debug log is written.
        super.onBackPressed();
        finish();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }


    /**
     * Only a mobile or Wi-Fi connection counts. A connection of any other type counts as offline
     * here.
     */
    boolean getInternet() {
        // Each network type is checked for null before its state is read, since getNetworkInfo can
        // return null for a type the device lacks.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //we are connected to a network
        if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * A new instance is created for each refresh, because an AsyncTask can be executed only once.
     * The progress dialog opened in onPreExecute is dismissed on every onPostExecute path.
     */
    class GetVersionCode extends AsyncTask<Void, String, String> {
        ProgressDialog progressDialog;
        String currentVersion, packagename;
        // True when the request failed for any reason but the store's 404 for an app it does not list.
        boolean failed;

        GetVersionCode(String currentVersion, String packagename) {
            this.currentVersion = currentVersion;
            this.packagename = packagename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until the fetch finishes or fails.
            progressDialog = new ProgressDialog(AppDetailsActivity.this);
            progressDialog.setMessage("Refreshing . . .");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // The base URL comes from the "store.url" system property and falls back to the
                // public store. The English page is requested because the label searched below is
                // English text.
                Document document = Jsoup.connect(System.getProperty("store.url", "https://play.google.com") + "/store/apps/details?id=" + packagename + "&hl=en")
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // This matches elements whose own text contains "Current Version". Each
                    // sibling's text overwrites the result, so the last sibling of the last match
                    // wins. The result is null when nothing matches or the fetch throws
                    // IOException; a failure other than the store's 404 sets failed.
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
                // With a 404, failed stays false and the result stays null, so onPostExecute
                // reports the app as already updated. A timeout or a 500 response sets failed, and
                // the offline dialog is shown instead.
                failed = !(e instanceof HttpStatusException) || ((HttpStatusException) e).getStatusCode() != 404;
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A failed request is no answer, so it is told as the offline case is.
            if (failed) {
                progressDialog.dismiss();
                new AlertDialog.Builder(AppDetailsActivity.this).setMessage("Your internet is not connected")
                        .setCancelable(false).setNegativeButton("ok", null).show();
                return;
            }

            try {
                // A null or empty result, meaning no label was found or a 404 was returned, falls
                // to the already-updated branch below.
                if (onlineVersion != null && !onlineVersion.isEmpty()) {
                    // Strings that are equal, ignoring case, count as up to date without any
                    // parsing. Otherwise only a newer online version, compared part by part
                    // ("1.10" is newer than "1.9"), shows an update; a version with a part that is
                    // not a number throws and lands in the outer catch as up to date.
                    if (!currentVersion.equalsIgnoreCase(onlineVersion) && AppList.compareVersions(currentVersion, onlineVersion) < 0){

                        // The inner catch only covers the view updates for the update case. If one
                        // of them throws, the screen falls back to the already-updated state.
                        try {
                            curversion.setText(currentVersion);
                            newversion.setText(onlineVersion + " UPDATE NOW");
                            // Unlike onCreate, this path does not make the new-version divider
                            // visible.
                            newversionlinear.setVisibility(View.VISIBLE);
                            updatestatus.setText("Update available for this application");
                            Toast.makeText(AppDetailsActivity.this, "Update available for this application!!", Toast.LENGTH_SHORT).show();
                            updatestatus.setTextColor(Color.RED);


                        } catch (Exception e) {
                            Log.e("err", e.getMessage() + "-");
                            curversion.setText(currentVersion);
                            newversion.setText(onlineVersion);
                            updatestatus.setText("This application is already updated");
                            newversionlinear.setVisibility(View.GONE);

                            Toast.makeText(AppDetailsActivity.this, "This application is already updated!!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        curversion.setText(currentVersion);
                        newversion.setText(onlineVersion);
                        updatestatus.setText("This application is already updated");
                        newversionlinear.setVisibility(View.GONE);
                        Toast.makeText(AppDetailsActivity.this, "This application is already updated!!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    curversion.setText(currentVersion);
                    newversion.setText(onlineVersion);
                    updatestatus.setText("This application is already updated");
                    newversionlinear.setVisibility(View.GONE);
                    Toast.makeText(AppDetailsActivity.this, "This application is already updated!!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                curversion.setText(currentVersion);
                newversion.setText(onlineVersion);
                updatestatus.setText("This application is already updated");
                newversionlinear.setVisibility(View.GONE);
                Toast.makeText(AppDetailsActivity.this, "This application is already updated!!", Toast.LENGTH_SHORT).show();
            }
            // Every non-failed path ends here; the failed path dismisses the dialog itself before
            // returning.
            progressDialog.dismiss();
        }
    }
}
