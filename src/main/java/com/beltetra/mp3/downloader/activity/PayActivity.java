/*
 * Collects a tip amount and a payment option, validates them, and passes them to BP.pay with a
 * PListener whose callbacks report the outcome by toast. Tapping either option row sets payType
 * and swaps the check icons through selectPay. The pay button then runs clickPay, which reads
 * payType and stores the parsed amount in the money field. A success callback reveals llShow and,
 * for amounts of 30 or more, calls Preferences.setAdStatus.
 */
package com.beltetra.mp3.downloader.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.b.BP;
import c.b.PListener;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.utils.Preferences;
import com.beltetra.mp3.downloader.utils.ToastUtils;
import com.beltetra.mp3.downloader.utils.binding.Bind;

public class PayActivity extends BaseActivity {
    private static final int PAY_ALI = 1;
    private static final int PAY_WECHAT = 2;
    @Bind(R.id.btn_pay)
    private Button btnPay;
    @Bind(R.id.ll_alipay)
    private LinearLayout llAlipay;
    @Bind(R.id.ll_wechatpay)
    private LinearLayout llWechatpay;
    @Bind(R.id.ll_show)
    private LinearLayout llShow;
    @Bind(R.id.et_money)
    private EditText etMoney;
    @Bind(R.id.iv_alipay)
    private ImageView ivAlipay;
    @Bind(R.id.iv_wechatpay)
    private ImageView ivWechatpay;
    /**
     * Written by clickPay before BP.pay is called and read again inside the succeed callback, so
     * it holds the amount of the latest pay click.
     */
    private double money;
    /**
     * Zero means no option has been picked yet; only the two row listeners change it, to PAY_ALI
     * or PAY_WECHAT.
     */
    private int payType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        llAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_ALI;
                selectPay(ivAlipay);
            }
        });
        llWechatpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_WECHAT;
                selectPay(ivWechatpay);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPay();
            }
        });
    }

    /**
     * Both icons are reset to the weixz drawable before the tapped one gets yixz, so at most one
     * option looks selected.
     */
    private void selectPay(ImageView view) {
        ivAlipay.setImageResource(R.drawable.weixz);
        ivWechatpay.setImageResource(R.drawable.weixz);
        view.setImageResource(R.drawable.yixz);
    }

    /**
     * The checks run in a fixed order: blank input, unparsable input, no option chosen, then a
     * non-positive amount. The first failing check shows its toast and stops, so "-5" with no
     * option chosen reports the missing option, not the bad amount.
     */
    private void clickPay() {
        if (TextUtils.isEmpty(etMoney.getText().toString().trim())) {
            ToastUtils.show("请输入充值金额");
        } else {
            try {
                // Any parse exception, for example on "abc", shows an input-error toast and
                // returns before payType is even looked at.
                money = Double.parseDouble(etMoney.getText().toString().trim());
            } catch (Exception e) {
                ToastUtils.show("输入有误");
                return;
            }
            if (payType == 0) {
                ToastUtils.show("请选择一种支付方式");
            } else if (money <= 0) {
                ToastUtils.show("不合法金额");
            } else {
                // The boolean argument is true only when payType is PAY_ALI.
                BP.pay("打赏支持", "感谢您的打赏", money, payType== PAY_ALI, new PListener() {

                    @Override
                    public void unknow() {
                        // unknow and fail both end in the same failure toast; orderId ignores the
                        // id it receives.
                        ToastUtils.show("打赏失败");
                    }

                    @Override
                    public void succeed() {
                        ToastUtils.show("感谢您的打赏");
                        llShow.setVisibility(View.VISIBLE);
                        // The threshold is inclusive: an amount of 30 calls setAdStatus, while
                        // 29.99 does not.
                        if (money >= 30) {
                            Preferences.setAdStatus();
                        }
                    }

                    @Override
                    public void orderId(String orderId) {
                    }

                    @Override
                    public void fail(int code, String message) {
                        ToastUtils.show("打赏失败");
                    }
                });
            }
        }
    }
}
