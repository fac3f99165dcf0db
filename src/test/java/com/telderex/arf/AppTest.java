/*
 * Robolectric tests drive the app through its entry points: the launcher intent, the local token
 * broadcast, the Firebase messaging service and a direct WebApp intent. Helpers resolve each
 * component from the manifest before building it, so tests also check registration. The token is
 * expected under _token in MyPrefs, and the main looper is idled after broadcasts or service
 * callbacks before asserting.
 */
package com.telderex.arf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Robolectric gives each test a fresh application, so preferences and shadows don't carry over
     * between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the device's launcher does. */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so whatever MainActivity does on launch has
        // already happened on return.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private void assertOpensWebApp(MainActivity activity, String token) {
        // getNextStartedActivity pops a queue, so a later call sees the next start, or null when
        // there is none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebApp.class.getName(), started.getComponent().getClassName());
        assertEquals(token, started.getStringExtra("_token"));
        // Both hand-off effects are required: the main screen finishes and the token is persisted
        // for later launches.
        assertTrue(activity.isFinishing());
        assertEquals(token, app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("_token", null));
    }

    /** The service that the manifest registers for Firebase's messaging events. */
    private FirebaseMessagingService service() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Flags 0 just resolve the intent filter, proving the manifest routes MESSAGING_EVENT to
        // this class before it is built directly.
        assertEquals(FirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        return Robolectric.setupService(FirebaseMessagingService.class);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers through the main looper, so receivers only run once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The README's start command runs this test. */
    @Test
    public void launcherStartsMainActivityAndWarnsWithoutNetwork() {
        MainActivity activity = launch().get();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first launch showed no toast under the default network; with no active network, the
        // next launch must warn.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("Please turn on your Internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTokenOpensWebApp() {
        // commit() writes synchronously, so MainActivity sees the token when it reads preferences
        // during launch.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("_token", "stored").commit();
        assertOpensWebApp(launch().get(), "stored");
    }

    @Test
    public void tokenBroadcastStoresTokenAndOpensWebApp() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // A broadcast lacking the token extra must show the load error and start nothing.
        broadcast(new Intent("tokenReceiver"));
        assertEquals("App Can't Load!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        broadcast(new Intent("tokenReceiver").putExtra("token", "fresh"));
        assertOpensWebApp(activity, "fresh");

        // Once destroyed, the finished screen takes no more tokens.
        controller.destroy();
        broadcast(new Intent("tokenReceiver").putExtra("token", "late"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newPushTokenReachesMainActivity() {
        MainActivity activity = launch().get();
        service().onNewToken("device-token");
        // The hand-off reaches MainActivity only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensWebApp(activity, "device-token");
    }

    @Test
    public void backEndsTheProcess() {
        launch().get().onBackPressed();
        // The shadow records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pushMessageBecomesNotificationThatOpensMainActivity() {
        // A data-only message, so the notification text must come from the message data entry.
        service().onMessageReceived(new RemoteMessage.Builder("server").addData("message", "Storm warning").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("American Farmers and Ranchers (AFR)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Storm warning", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first saved intent is the one wrapped by the PendingIntent, which a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void webAppLoadsTheSettingsAddressWithTheToken() {
        Intent intent = new Intent(app, WebApp.class).putExtra("_token", "abc");
        // WebApp passes its WebView to setContentView, making it the first child of the content
        // frame.
        ViewGroup content = Robolectric.buildActivity(WebApp.class, intent).setup().get().findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        // The shadow records loadUrl; the token is appended with no separator, as in resource
        // string plus abc.
        assertEquals(app.getString(R.string.web_app_url) + "abc", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
