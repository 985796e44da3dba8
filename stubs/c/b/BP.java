// Stand-in for the Bmob pay SDK's c.b.BP (a billing client). No payment is ever made: every request
// answers unpaid through PListener.fail on the main thread.
package c.b;

import android.os.Handler;
import android.os.Looper;

public class BP {
    /**
     * Test-only switch, package-private so no app code can reach it. Default false: every request
     * fails. A test (in package c.b: PaidSwitch) may set it true to get orderId then succeed.
     */
    static boolean paid = false;

    public static void pay(String title, String description, double money, boolean alipay, final PListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (paid) {
                    listener.orderId("standin-order");
                    listener.succeed();
                } else {
                    listener.fail(-1, "未支付");
                }
            }
        });
    }
}
