// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (Umeng Share SDK, WeChat
// platform), which no registry serves. Built on the served WeChat OpenSDK: the activity that
// WeChat opens after a share or request hands its intent to IWXAPI.handleIntent and closes once
// the answer has been handled. The Umeng original takes the app id from PlatformConfig, which the
// app never sets, so none is given here (handleIntent does not need it).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    protected IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        boolean handled = false;
        try {
            handled = wxApi.handleIntent(intent, this);
        } catch (RuntimeException ignored) {
        }
        // Nothing from WeChat to handle: there will be no callback, so close at once.
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response is dropped before closing. Umeng's activity passes it on to its share
        // handler first.
        finish();
    }
}
