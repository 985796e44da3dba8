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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.zip.ZipFile;

import cn.bmob.push.PushConstants;
import cn.bmob.v3.BmobRest;
import cn.bmob.v3.listener.FindListener;
import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start and the push notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePushTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static UpdateDialog updateDialog(VideoActivity activity) {
        return (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("update");
    }

    private static void press(UpdateDialog dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    /** Launches the app as a versionCode 2 install, for which the server has no newer row; waits for the check. */
    private static VideoActivity launchAsVersion2() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        VideoActivity activity = AppLauncher.launch();
        final Dispatcher calls = BmobRest.client().dispatcher();
        assertTrue(AppLauncher.until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0));
        AppLauncher.idle();
        return activity;
    }

    /** Hands rows to the update check's own FindListener, as the Bmob query does. */
    @SuppressWarnings("unchecked")
    private static void answer(VideoActivity activity, Version row) throws Exception {
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(VideoActivity.class.getName() + "$" + i);
            if (FindListener.class.isAssignableFrom(c)) {
                Constructor<?> ctor = c.getDeclaredConstructors()[0];
                ctor.setAccessible(true);
                ((FindListener<Version>) ctor.newInstance(activity)).done(Collections.singletonList(row), null);
                AppLauncher.idle();
                return;
            }
        }
    }

    private static Version row(int code, boolean force, String pageNameNew) {
        Version version = new Version();
        version.setVersion_code(code);
        version.setIs_force(force);
        version.setVersion_desc("新版本 " + code);
        version.setPageNameNew(pageNameNew);
        return version;
    }

    @Test
    public void newerVersionOnServerShowsDialogAndUpdateInstallsApk() throws Exception {
        final VideoActivity activity = AppLauncher.launch();
        assertTrue(AppLauncher.until(() -> updateDialog(activity) != null));
        UpdateDialog dialog = updateDialog(activity);
        TextView message = (TextView) dialog.getDialog().findViewById(android.R.id.message);
        // where pageName = this app (not the Pro row with a higher code), order -version_code (not 1.0)
        assertTrue(message.getText().toString().startsWith("1.新增酷狗搜索"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        final File apk = new File(FileUtils.getApkDir(), "MP3Downloader_1.1.apk");
        assertTrue(AppLauncher.until(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertFalse(progress.isShowing());
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/standin.txt"));
        }
    }

    @Test
    public void noNewerRowShowsNothing() {
        VideoActivity activity = launchAsVersion2();
        assertNull(updateDialog(activity));
    }

    @Test
    public void rowWithNewPackageOpensTheMarket() throws Exception {
        VideoActivity activity = launchAsVersion2();
        answer(activity, row(3, false, "com.beltetra.mp3.pro"));
        press(updateDialog(activity), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.beltetra.mp3.pro", market.getDataString());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndCancelClosesTheApp() throws Exception {
        VideoActivity activity = launchAsVersion2();
        answer(activity, row(3, false, null));
        UpdateDialog optional = updateDialog(activity);
        assertTrue(optional.isCancelable());
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        AppLauncher.idle();
        assertNull(updateDialog(activity));
        assertFalse(activity.isFinishing());

        answer(activity, row(3, true, null));
        UpdateDialog forced = updateDialog(activity);
        assertFalse(forced.isCancelable());
        forced.getDialog().onBackPressed();
        AppLauncher.idle();
        assertTrue(forced.getDialog().isShowing());
        press(forced, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private static Notification push(String msg) {
        app().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra("msg", msg));
        AppLauncher.idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushPostsNotificationThatOpensTheMessage() {
        AppLauncher.launch();
        Notification notification = push("{\"alert\":\"新歌上线\"}");
        assertEquals("新歌上线", text(notification));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        UserNotifyActivity screen = Robolectric.buildActivity(UserNotifyActivity.class, open).setup().get();
        assertEquals("新歌上线", ((TextView) screen.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void pushTextIsTheJsonAlertElseTheRawText() {
        assertEquals("A", text(push("{\"alert\":\"A\",\"badge\":1}")));
        assertEquals("plain B", text(push("plain <b>B</b>")));
        assertEquals("{\"title\":\"C\"}", text(push("{\"title\":\"C\"}")));
    }
}
