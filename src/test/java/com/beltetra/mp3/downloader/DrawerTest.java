/*
 * Works through VideoActivity's navigation drawer by invoking menu actions directly and building
 * whichever activity the app queued. The tests then check titles, the hosted fragments, the share
 * chooser and the donate screen. Donation results are read from the latest toast. The paid flag is
 * set through PaidSwitch and reset after every test, so one test's payment outcome never carries
 * into the next.
 */
package com.beltetra.mp3.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetra.mp3.downloader.activity.AboutActivity;
import com.beltetra.mp3.downloader.activity.ContainerActivity;
import com.beltetra.mp3.downloader.activity.PayActivity;
import com.beltetra.mp3.downloader.activity.VideoActivity;
import com.beltetra.mp3.downloader.dialog.ShareDialog;
import com.beltetra.mp3.downloader.fragment.LibSiteFragment;
import com.beltetra.mp3.downloader.fragment.MusicDownloadFragment;
import com.beltetra.mp3.downloader.fragment.MyDownloadFragment;
import com.beltetra.mp3.downloader.fragment.VIPFragment;
import com.beltetra.mp3.downloader.utils.Preferences;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import c.b.PaidSwitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's jobs: its screens, share, donate and the ads a donation switches off. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @After
    public void unpaid() {
        PaidSwitch.set(false);
    }

    /** Taps a drawer item through the NavigationView's menu and returns the activity it started. */
    private static Intent tap(VideoActivity activity, int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        // performIdentifierAction returns true only when the item was handled, so an id missing
        // from the menu fails here.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        AppLauncher.idle();
        // Returns null when the item started no activity, as share does.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        VideoActivity activity = AppLauncher.launch();
        // The three arrays are parallel: item i must open a ContainerActivity titled titles[i]
        // that shows pages[i].
        int[] ids = {R.id.action_download, R.id.action_link_download, R.id.action_lib_site, R.id.action_bt};
        String[] titles = {"我的下载", "链接下载", "影视资源", "BT搜索"};
        Class<?>[] pages = {MyDownloadFragment.class, MusicDownloadFragment.class, LibSiteFragment.class, VIPFragment.class};
        for (int i = 0; i < ids.length; i++) {
            ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, tap(activity, ids[i])).setup().get();
            AppLauncher.idle();
            assertEquals(titles[i], page.getTitle().toString());
            // The page is looked up directly in the content frame, so it must be added there and
            // not in a nested container.
            Fragment shown = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
        Activity pay = Robolectric.buildActivity(PayActivity.class, tap(activity, R.id.action_donate)).setup().get();
        assertTrue(pay.findViewById(R.id.btn_pay).isShown());
        Activity about = Robolectric.buildActivity(AboutActivity.class, tap(activity, R.id.action_about)).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_aboat)).getText().toString().startsWith("MP3 Downloader"));
    }

    @Test
    public void shareOpensTheChooserWithTheAppsLink() {
        VideoActivity activity = AppLauncher.launch();
        // Share opens a dialog fragment tagged share instead of starting an activity.
        assertNull(tap(activity, R.id.action_share));
        ShareDialog share = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("share");
        ListView platforms = ((AlertDialog) share.getDialog()).getListView();
        // Picks the first platform row; the chooser's inner send intent must end its text with the
        // app's store link.
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MP3 Downloader", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " https://play.google.com/store/apps/details?id=com.beltetra.mp3.downloader"));
    }

    /**
     * Types the amount, taps pay and drains the main looper, so the toast from this tap is the
     * latest one.
     */
    private static void pay(PayActivity pay, String money) {
        ((TextView) pay.findViewById(R.id.et_money)).setText(money);
        pay.findViewById(R.id.btn_pay).performClick();
        AppLauncher.idle();
    }

    @Test
    public void donationIsCheckedThenAnsweredUnpaid() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The checks run in order: empty input, a malformed number, no payment method chosen, then
        // a zero amount once a method is picked.
        pay(pay, "");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        pay(pay, "1.2.3");
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        pay(pay, "5");
        assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.ll_alipay).performClick();
        pay(pay, "0");
        assertEquals("不合法金额", ShadowToast.getTextOfLatestToast());
        // With the paid flag off, a valid amount must end in the failure toast and leave the
        // thank-you area hidden.
        pay(pay, "5");
        assertEquals("打赏失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_show).getVisibility());
    }

    @Test
    public void paidDonationOf30SwitchesTheAdsOff() {
        // Payments succeed in this test; unpaid() clears the flag afterwards.
        PaidSwitch.set(true);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        pay.findViewById(R.id.ll_wechatpay).performClick();
        // 29 is just under the threshold, so thanks are shown but the ads stay on.
        pay(pay, "29");
        assertEquals("感谢您的打赏", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_show).getVisibility());
        assertFalse(Preferences.getAdStatus());
        pay.loadAD();
        // A non-idle main looper means loadAD posted work for the interstitial; idle() drains it
        // before the next donation.
        assertFalse("the interstitial is asked for", shadowOf(Looper.getMainLooper()).isIdle());
        AppLauncher.idle();
        // 30 meets the threshold, so the ad status is stored.
        pay(pay, "30");
        assertTrue(Preferences.getAdStatus());
        pay.loadAD();
        // After the donation loadAD posts nothing, so the looper stays idle.
        assertTrue("no interstitial after the donation", shadowOf(Looper.getMainLooper()).isIdle());
    }
}
