/*
 * Shows the privacy policy page bundled in the app's assets in a WebView with JavaScript enabled.
 * The screen closes when the back image is tapped or the back key is pressed.
 */
package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends Activity {

    ImageView back;
    WebView softWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);

        back= findViewById(R.id.back);

        softWebview= findViewById(R.id.softWebview);

        WebSettings webSettings = softWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);


        softWebview.loadUrl("file:///android_asset/pp_policy.html");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Replaces the default back handling with a plain finish, so back never navigates inside the
     * WebView.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
