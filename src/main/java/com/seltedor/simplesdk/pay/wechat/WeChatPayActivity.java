/*
 * Full-screen progress screen that hosts the channel SDKs needing an activity. onCreate reads the
 * "type" extra set by the channel's pay and calls that channel's startPay with this activity.
 * onActivityResult sends Heepay and SwiftPass responses to their callbacks and then closes the
 * screen. onResume polls XqtWeChatPay while its isPaying flag is set.
 */
package com.seltedor.simplesdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.example.simplesdk.pay.R;

public class WeChatPayActivity extends Activity {

    private TextView progressTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.app_load);
        progressTips = findViewById(R.id.progressTips);
        progressTips.setText("申请下单...");

        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // A missing or empty type starts no payment, and the screen stays open on the progress
            // text.
            if (!TextUtils.isEmpty(type)) {
                if ("hfb".equals(type)) {
                    HfbWeChatPay.startPay(this);
                } else if ("xqt".equals(type)) {
                    XqtWeChatPay.startPay(this);
                } else if ("now".equals(type)) {
                    NowWeChatPay.startPay(this);
                } else {
                    // Any other non-empty type, including "wft", goes to the SwiftPass channel.
                    WftWeChatPay.startPay(this);
                }
            }
        }
    }

    public void setProgressText(String text)
    {
        progressTips.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling on each return to the foreground lets XqtWeChatPay learn its result after the
        // user comes back from the payment app.
        if (XqtWeChatPay.isPaying)
        {
            XqtWeChatPay.queryResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult: requestCode="+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 4128 is handled as a Heepay response. Other results fall through to the
        // SwiftPass check on the "resultCode" extra.
        if (resultCode==4128) {
            String respCode = data.getExtras().getString("respCode");  //获取返回码
            String respMessage = data.getExtras().getString("respMessage");  //获取返回信息
            if(!TextUtils.isEmpty(respCode)){
                // "01" is success, and "00" and "-1" are failure. Any other code sends no
                // callback, yet the screen still closes.
                if ("01".equals(respCode)) {
                    Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    HfbWeChatPay.callback(HfbWeChatPay.PayResult.SUCCESS, "");
                }
                if ("00".equals(respCode)){
                    Toast.makeText(getApplicationContext(), "支付失败...", Toast.LENGTH_SHORT).show();
                    HfbWeChatPay.callback(HfbWeChatPay.PayResult.FAIL, "");
                }
                if ("-1".equals(respCode)){
                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    HfbWeChatPay.callback(HfbWeChatPay.PayResult.FAIL, "");
                }
            }

        } else if (data != null && data.hasExtra("resultCode")) {
            // 威富通支付结果："success" 为支付成功，其余为失败或取消
            String result = data.getStringExtra("resultCode");
            // Only "success" counts as paid. Any other value, including a cancel, reaches onFail
            // with that value as the reason.
            WftWeChatPay.callback("success".equals(result) ? WftWeChatPay.PayResult.SUCCESS : WftWeChatPay.PayResult.FAIL, result);
        }
        // Runs for every result, matched or not, closing the payment screen.
        finish();
    }

}
