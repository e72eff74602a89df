/*
 * Receives WeChat SDK responses and forwards payment results to listeners held as statics on
 * ShouYinActivity and ChongZhiActivity. onCreate builds the API object, passes it the launching
 * intent and reads money, uid and order_id from the extras. onNewIntent repeats the hand-off when
 * the activity is reused. The SDK calls back into onResp, which notifies the listeners only for
 * type 5 responses and then finishes the activity.
 */
package com.example.myfragment.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.myfragment.R;
import com.example.myfragment.activity.ChongZhiActivity;
import com.example.myfragment.activity.ShouYinActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    private String money;

    private String order_id;

    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);

        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
        getBundle();
    }

    private void getBundle()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        money = bundle.getString("money");
        uid = bundle.getString("uid");
        order_id = bundle.getString("order_id");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this intent instead of the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        // 5: 支付结果回调
        if (resp.getType() == 5)
        {
            // The catch keeps a listener exception from skipping finish below.
            try
            {
                // Each listener gets true only when errCode equals ERR_OK, and the two checks are
                // independent, so both listeners are notified when both are set.
                if (ShouYinActivity.RESP_LISTENER != null)
                    ShouYinActivity.RESP_LISTENER.onResp(resp.errCode == BaseResp.ErrCode.ERR_OK);
                if (ChongZhiActivity.RESP_LISTENER != null)
                    ChongZhiActivity.RESP_LISTENER.onResp(resp.errCode == BaseResp.ErrCode.ERR_OK);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Runs for every response type, so the activity closes after any callback.
        finish();
    }

}
