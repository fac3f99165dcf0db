/*
 * Entry screen that obtains the Firebase token and hands it to WebApp. On creation it warns when
 * offline, registers a local receiver for new tokens, and reads any token saved in
 * SharedPreferences. A saved token opens WebApp at once and closes this screen. Otherwise the
 * screen waits for the receiver, which saves the token and opens WebApp the same way.
 */
package com.telderex.arf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

public class MainActivity extends Activity {

    private ProgressDialog progress;

    String fname = "";
    String idx = "";
    String c = "";
    /**
     * Static, so the value read at startup or delivered by the receiver is shared across instances
     * of this activity.
     */
    static String _token;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppOnlineStatus onlineStatus = AppOnlineStatus.getInstance(this);
        if( onlineStatus.isOnline() == false ) {
            Toast.makeText(this, "Please turn on your Internet!", Toast.LENGTH_SHORT).show();
            Log.v("Home", "############################You are not online!!!!");
        }
        // Registered before the saved token is checked, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));

        SharedPreferences prefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit();
        // A missing entry yields the empty string, which the check below treats as having no
        // token.
        _token = prefs.getString("_token", "");

        if (_token != "")
        {
            Intent webApp = new Intent(MainActivity .this, WebApp.class);
            webApp.putExtra("_token", _token);
            MainActivity.this.startActivity(webApp);
            MainActivity.this.finish();
        }
    }

    // get Firebase Token
    BroadcastReceiver tokenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Overwrites any value read from preferences with the value from the broadcast.
            _token = intent.getStringExtra("token");

            Log.d("DeviceID", _token != null ? "token received" : "no token");

            if (_token != null)
            {
                // save token to SharedPreferences
                SharedPreferences prefs = MainActivity.this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("_token", _token);
                // commit writes synchronously, so the token is persisted before WebApp starts and
                // this activity finishes.
                editor.commit();

                // open the web app with the token
                Intent webApp = new Intent(MainActivity.this, WebApp.class);
                webApp.putExtra("_token", _token);
                MainActivity.this.startActivity(webApp);
                MainActivity.this.finish();

            } else {
                // A broadcast without a token leaves the user on this screen with only a short
                // message.
                Toast.makeText(getApplicationContext(), "App Can't Load!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process instead of only this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
