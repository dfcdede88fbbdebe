/*
 * Receives WeChat OpenSDK callbacks in an activity by handing each incoming intent to an IWXAPI
 * built with the pay plugin's app id, which calls back onReq or onResp. Mini-program launch
 * responses go to the plugin's listener before the screen closes.
 */
package cn.seldevia.zsb.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import cn.seldevia.zsb.R;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("debug","WXEntryActivity --- onCreate");
        setContentView(R.layout.activity_wxpay_entry);
        Button button = findViewById(R.id.button);

        // The API object must exist before any intent is handled, because onNewIntent reuses this
        // field without creating it again.
        this.wxApi = WXAPIFactory.createWXAPI(this,
                UnifyPayPlugin.getInstance(this).getAppId());
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("debug","WXEntryActivity --- onNewIntent");
        // setIntent stores the new intent, so the getIntent call on the next line returns it and
        // not the intent the activity started with.
        setIntent(intent);
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("debug","WXEntryActivity --- onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("debug","WXEntryActivity --- onResp");
        // Only mini-program launch responses go to the pay plugin's listener and close this
        // screen. Any other response is logged and leaves the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            UnifyPayPlugin.getInstance(this).getWXListener().onResponse(this, baseResp);
            finish();
        }
    }
}
