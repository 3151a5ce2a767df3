/*
 * Receives WeChat SDK callbacks. onCreate passes the launching intent to the SDK, which calls back
 * onResp with the share result. onResp then shows a toast matching the error code and finishes the
 * activity.
 */
package com.zenlanor.chengyu.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zenlanor.chengyu.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // handleIntent dispatches the intent to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
        
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
        
    }

    @Override
    public void onResp(BaseResp resp) {
        
        int result = 0;
        
        // Any code other than success, user cancel and auth denied shows the unknown-error text.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        
        // result holds a string resource id, so the resource-id overload of makeText is used.
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        finish();
    }

}
