package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main screen, opened by the splash and by the reminder notification. It opens the installed-app
 * and system-app update lists, the notification settings and the privacy policy.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        opens(R.id.pendingupdates, PendingUpdatesActivity.class);
        opens(R.id.systemappupdates, SystemAppsUpdateActivity.class);
        opens(R.id.notificationsetting, NotificationSettingActivity.class);
        opens(R.id.privacypolicy, PrivacyPolicyActivity.class);
    }

    void opens(int buttonid, final Class<? extends Activity> screen) {
        findViewById(buttonid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
