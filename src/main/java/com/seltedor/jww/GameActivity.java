/*
 * The game's activity. onCreate shows the game layout, adds the intro player, and initialises the
 * login, pay, live and location SDKs from resource settings, then starts location updates. The
 * other callbacks forward new intents and activity results to SimpleSDK, and resume and pause
 * events to ILiveJWWSDK.
 */
package com.seltedor.jww;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltedor.jwwsdk.ilive.ILiveJWWSDK;
import com.seltedor.playVedio.VideoPlayView;
import com.seltedor.simplesdk.SimpleSDK;
import com.seltedor.simplesdk.pay.SimpleSDKPay;
import com.seltedor.simplesdk.utils.LocationUtil;

/**
 * The game's activity: plays the intro, sets the SDKs going and hands them what they wait for.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game);
        // The view is not kept in a field; the tests find it as the last child of the content
        // view.
        new VideoPlayView(this);

        // The app id and secret are read from string resources, not from code.
        SimpleSDK.init(this, getString(R.string.wx_app_id), getString(R.string.wx_app_secret));
        SimpleSDKPay.init(this);
        ILiveJWWSDK.init(this, getResources().getInteger(R.integer.ilive_app_id),
                getResources().getInteger(R.integer.ilive_account_type));
        LocationUtil.init(this);
        // Starts only after init on the line above.
        LocationUtil.startLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards intents that reach the running activity, so SimpleSDK sees replies that come
        // back through it.
        SimpleSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on unfiltered; SimpleSDK picks out its own request codes.
        SimpleSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ILiveJWWSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILiveJWWSDK.onPause();
    }
}
