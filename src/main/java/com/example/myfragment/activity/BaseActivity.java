package com.example.myfragment.activity;

/**
 * 页面基类：每个页面都进入 AppManager 管理的Activity栈（见 com.fenrilio.helper.activity.BaseActivity）。
 * 没有标题栏由主题决定。
 */
public class BaseActivity extends com.fenrilio.helper.activity.BaseActivity {
}
