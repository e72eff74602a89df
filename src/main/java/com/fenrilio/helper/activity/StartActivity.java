/*
 * When the activity stack is not empty, reopens the class of the current activity with
 * FLAG_ACTIVITY_SINGLE_TOP and closes this page. Otherwise the page stays open.
 */
package com.fenrilio.helper.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 如果栈中已有Activity，则回到当前Activity并关闭本页
 */
public class StartActivity extends BaseActivity
{
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) throws Exception
    {
        super.onBaseCreate(savedInstanceState);

        if (getActivityStackSize() > 0)
        {
            // SINGLE_TOP reuses the target if it is already on top instead of stacking a second
            // copy.
            Intent intent = new Intent(StartActivity.this, currentActivity().getClass())
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finishActivity();
        }
    }
}
