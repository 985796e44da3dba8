/*
 * Drives the app's start-up update check and its push receiver against the local server. The
 * update tests launch the activity, optionally first setting the installed versionCode through
 * Robolectric's package-manager shadow, and wait until the Bmob client has no calls left. They
 * then inspect the fragment tagged "update" and press its buttons. The static counter newest is
 * shared across tests, and rows saved by earlier tests stay on the server, so the name-sorted
 * method order matters. The push tests broadcast the push action and read notification id 1 from
 * the shadow NotificationManager.
 */
package com.beltetra.mp3.downloader;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.UserNotifyActivity;
import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.dialog.UpdateDialog;
import com.beltetra.mp3.downloader.model.Version;
import com.beltetra.mp3.downloader.utils.FileUtils;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

import cn.bmob.push.PushConstants;
import cn.bmob.v3.BmobRest;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check at start and the push notification. Rows that a test adds to the Version table stay for the
 * server's life: the test of the seeded rows runs first (its name sorts first), and the others count from the newest.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdatePushTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    /** The newest version_code of this app's rows: 2 in stubs/data/bmob.json, then the rows the tests add. */
    private static int newest = 2;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null when no update dialog was added; the tests use that null to mean no update was
     * offered.
     */
    private static UpdateDialog updateDialog(VideoActivity activity) {
        return (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("update");
    }

    /**
     * button is a DialogInterface.BUTTON_* constant. performClick runs that button's listener at
     * once, so its effects can be checked right after the call.
     */
    private static void press(UpdateDialog dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    /** Launches the app as an install of the given versionCode and waits for the update check's query. */
    private static VideoActivity launchAs(int versionCode) {
        // This must happen before launch, because the update check compares the server rows with
        // this versionCode while the activity starts.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = versionCode;
        VideoActivity activity = AppLauncher.launch();
        final Dispatcher calls = BmobRest.client().dispatcher();
        // The wait ends when the shared Bmob client has no running or queued call, meaning the
        // Version query has answered. The idle call follows because the answer is posted to the
        // main looper only after the call itself has ended.
        assertTrue(AppLauncher.until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0));
        AppLauncher.idle();
        return activity;
    }

    /**
     * Adds a row for this app, one code above the newest, to the stand-in's Bmob Version table, then
     * launches as the version just below it, so the update check meets the row through its own query.
     */
    private static VideoActivity launchBelowNewRow(boolean force, String pageNameNew) {
        Version row = new Version();
        row.setPageName(app().getPackageName());
        // Each call raises newest by one. From the seeded value 2, the first added row gets code 3
        // and the app is launched as 2; the next call adds 4 and launches as 3.
        row.setVersion_code(++newest);
        row.setIs_force(force);
        row.setVersion_desc("新版本 " + newest);
        row.setPageNameNew(pageNameNew);
        // A one-element array lets the anonymous listener hand back the objectId; the wait below
        // polls it until the save has answered.
        final String[] id = new String[1];
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                id[0] = objectId;
            }
        });
        assertTrue(AppLauncher.until(() -> id[0] != null));
        // Launching one code below the new row leaves exactly that row newer than the installed
        // version.
        return launchAs(newest - 1);
    }

    @Test
    public void dialogShowsTheNewestRowOfThisAppAndUpdateInstallsTheApk() throws Exception {
        final VideoActivity activity = AppLauncher.launch();
        // launch() alone does not wait for the Version query, so the dialog is polled for here.
        assertTrue(AppLauncher.until(() -> updateDialog(activity) != null));
        UpdateDialog dialog = updateDialog(activity);
        TextView message = (TextView) dialog.getDialog().findViewById(android.R.id.message);
        // where pageName = this app (not the Pro row with a higher code), order -version_code (not 1.0)
        assertTrue(message.getText().toString().startsWith("1.新增酷狗搜索"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        final File apk = new File(FileUtils.getApkDir(), "MP3Downloader_1.1.apk");
        // The APK download runs off the main thread, so the test waits until an activity start is
        // recorded; that start is the install intent.
        assertTrue(AppLauncher.until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The progress dialog must already be gone once the install intent has been started.
        assertFalse(progress.isShowing());
        // Opening the file as a zip and finding a known entry shows that the whole archive was
        // written to the expected path.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/standin.txt"));
        }
    }

    @Test
    public void noNewerRowShowsNothing() {
        // Passing newest as the installed code means no row is higher. In name order this test
        // runs after the forced-update test has raised newest to 4, so it launches as 4.
        VideoActivity activity = launchAs(newest);
        assertNull(updateDialog(activity));
    }

    @Test
    public void rowWithNewPackageOpensTheMarket() {
        // When a row carries a new package name, the positive button opens the market page for
        // that package instead of downloading.
        VideoActivity activity = launchBelowNewRow(false, "com.beltetra.mp3.pro");
        press(updateDialog(activity), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.beltetra.mp3.pro", market.getDataString());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndCancelClosesTheApp() {
        // The first row is optional. The negative button must dismiss the dialog and leave the
        // activity running.
        VideoActivity activity = launchBelowNewRow(false, null);
        UpdateDialog optional = updateDialog(activity);
        assertTrue(optional.isCancelable());
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        AppLauncher.idle();
        assertNull(updateDialog(activity));
        assertFalse(activity.isFinishing());

        // The second row is forced. Back is ignored, the dialog stays showing after idling, and
        // the negative button finishes the activity.
        activity = launchBelowNewRow(true, null);
        UpdateDialog forced = updateDialog(activity);
        assertFalse(forced.isCancelable());
        forced.getDialog().onBackPressed();
        AppLauncher.idle();
        assertTrue(forced.getDialog().isShowing());
        press(forced, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * The broadcast carries the push action and a msg extra. After idling so that the receiver
     * runs, the method reads the notification posted under id 1, or gets null if none was posted
     * there.
     */
    private static Notification push(String msg) {
        app().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra("msg", msg));
        AppLauncher.idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification notification) {
        // This reads the content text the notification was built with; String.valueOf gives "null"
        // when it is missing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushPostsNotificationThatOpensTheMessage() {
        AppLauncher.launch();
        Notification notification = push("{\"alert\":\"新歌上线\"}");
        assertEquals("新歌上线", text(notification));
        // The content intent saved in the PendingIntent is used to build UserNotifyActivity, which
        // must show the same alert text.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        UserNotifyActivity screen = Robolectric.buildActivity(UserNotifyActivity.class, open).setup().get();
        assertEquals("新歌上线", ((TextView) screen.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void pushTextIsTheJsonAlertElseTheRawText() {
        // There are three cases. JSON with an alert field shows the alert ("A"). Text that is not
        // JSON loses its HTML tags ("plain <b>B</b>" becomes "plain B"). JSON without an alert is
        // shown as the raw string. Each push reuses id 1, so each read returns the latest
        // notification.
        assertEquals("A", text(push("{\"alert\":\"A\",\"badge\":1}")));
        assertEquals("plain B", text(push("plain <b>B</b>")));
        assertEquals("{\"title\":\"C\"}", text(push("{\"title\":\"C\"}")));
    }
}
