/*
 * Activity that shows the rows of the daily-update table, which DailyUpdateChecker fills, under a
 * banner ad. onCreate loads the rows once into installedApps and hands them to an inner adapter
 * that reads the same list. Tapping a row opens AppDetailsActivity with that app's details as
 * extras. When the table is empty, a message view replaces the list.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class DailyUpdatesListActivity extends Activity {

    RecyclerView PendingUpdateslist;
    ImageView back;
    List<AppList> installedApps;
    TextView no_dailyupdates;
    DatabaseHelper myDb;

    //ads
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailyupdateslist);

        //ads
        MobileAds.initialize(this, getString(R.string.id_app));
        // Loads a banner with a default ad request; the ads SDK is initialized just above with the
        // app id from resources.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        myDb = new DatabaseHelper(this);

        back = findViewById(R.id.back);
        PendingUpdateslist = findViewById(R.id.PendingUpdateslist);
        no_dailyupdates = findViewById(R.id.no_dailyupdates);
        getAllDailyUpdateDatafun();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is bound to the main thread's looper, so onBackPressed runs there
                // 100 ms after the tap.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                onBackPressed();
                            }
                        }, 100);
            }
        });

    }

    /**
     * Reads the table into a new list and, if it has rows, attaches a fresh adapter. The list is
     * loaded only from onCreate, so rows inserted while the screen is open appear only when it is
     * created again.
     */
    void getAllDailyUpdateDatafun() {
        Cursor res = myDb.getAllDailyUpdateData();

        installedApps = new ArrayList<>();
        // Column order matches the checker: 0 id, 1 name, 2 package, 3 installed version, 4 new
        // version, 5 flag text, 6 size, 7 first install, 8 last update.
        while (res.moveToNext()) {
            AppList apps = new AppList();

            apps.setRecordid(res.getInt(0));
            apps.setName(res.getString(1));
            apps.setPackagename(res.getString(2));
            apps.setCurrentVersion(res.getString(3));
            apps.setNewVersion(res.getString(4));
            // Only "yes", in any case, marks an update; null or other text gives false.
            if (res.getString(5) != null) {
                if (res.getString(5).equalsIgnoreCase("yes")) {
                    apps.setAppupdate(true);
                } else {
                    apps.setAppupdate(false);
                }
            } else {
                apps.setAppupdate(false);
            }
            apps.setSize(res.getLong(6));
            apps.setFirstinstall(res.getLong(7));
            apps.setLastupdate(res.getLong(8));
            installedApps.add(apps);

        }
        res.close();

        // Shows either the list or the empty message, never both.
        if (installedApps.size()>0){
            LinearLayoutManager categorylayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            PendingUpdateslist.setLayoutManager(categorylayoutManager);

            PendingAppsListAdapter adapter = new PendingAppsListAdapter();
            PendingUpdateslist.setAdapter(adapter);
            PendingUpdateslist.setVisibility(View.VISIBLE);
            no_dailyupdates.setVisibility(View.GONE);
        }else {
            PendingUpdateslist.setVisibility(View.GONE);
            no_dailyupdates.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds each row from installedApps by position, and the item count is that list's size.
     */
    class PendingAppsListAdapter extends RecyclerView.Adapter<PendingAppsListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pendingappitem, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.app_name.setText(installedApps.get(position).getName());
            // getApplicationIcon throws NameNotFoundException when the package is no longer
            // installed. The icon view then shows the default icon, not one a recycled row held.
            try {
                Drawable Appicon = getPackageManager().getApplicationIcon(installedApps.get(position).getPackagename());
                holder.app_icon.setImageDrawable(Appicon);
            } catch (Exception e) {
                holder.app_icon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
            }

            // The button image follows the stored flag: update_now for a pending update and
            // updated_app otherwise.
            if (installedApps.get(position).isAppupdate()) {
                holder.btnUpdate.setImageResource(R.drawable.update_now);
            } else {
                holder.btnUpdate.setImageResource(R.drawable.updated_app);
            }

            // The click listener uses the position passed to this bind call.
            holder.linearparent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DailyUpdatesListActivity.this, AppDetailsActivity.class);
                    intent.putExtra("appname", installedApps.get(position).getName());
                    intent.putExtra("curver", installedApps.get(position).getCurrentVersion());
                    // For an app without an update, newver repeats the installed version, so the
                    // details screen gets equal versions, with isupdate set to "no".
                    if (installedApps.get(position).isAppupdate()) {
                        intent.putExtra("newver", installedApps.get(position).getNewVersion());
                        intent.putExtra("isupdate", "yes");
                    } else {
                        intent.putExtra("newver", installedApps.get(position).getCurrentVersion());
                        intent.putExtra("isupdate", "no");
                    }
                    intent.putExtra("pckname", installedApps.get(position).getPackagename());
                    // Times and size are put as long extras, so the receiving screen must read
                    // them as longs.
                    intent.putExtra("firstinstall",installedApps.get(position).getFirstinstall());
                    intent.putExtra("lastupdate",installedApps.get(position).getLastupdate());
                    intent.putExtra("appsize",installedApps.get(position).getSize());

                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return installedApps.size();
        }


        /**
         * Looks up the row's views once, so each bind only sets values.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView app_name;
            ImageView app_icon, btnUpdate;
            LinearLayout linearparent;

            public MyViewHolder(View itemView) {
                super(itemView);
                app_name = itemView.findViewById(R.id.app_name);
                app_icon = itemView.findViewById(R.id.app_icon);
                btnUpdate = itemView.findViewById(R.id.btnUpdate);
                linearparent = itemView.findViewById(R.id.linearparent);

            }
        }
    }

}
