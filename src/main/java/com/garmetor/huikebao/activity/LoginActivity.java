package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;

import com.garmetor.huikebao.R;

/**
 * Stand-in: signing in is not part of this code. This screen only shows the 登录 title so that
 * the screens that send the user here have somewhere to go.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title);
        setTitle();
    }

    @Override
    protected void findId() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setTitle() {
        showTitleBar("登录");
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
