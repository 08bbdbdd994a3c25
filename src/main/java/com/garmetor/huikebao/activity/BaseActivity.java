/*
 * Base screen that every activity here extends. onCreate keeps the activity as the context and
 * builds one loading dialog per screen. Subclasses fill in the four abstract hooks and call them
 * from their own onCreate. getData runs a form request through HttpRequestUtils and hands the
 * reply to handleMsg on the main thread. The class also offers a title bar helper, a short toast
 * and a runtime permission request.
 */
package com.garmetor.huikebao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类: 标题栏、提示、网络请求
 */
public abstract class BaseActivity extends Activity {

    protected Context context;
    /**
     * Built once in onCreate and never shown on its own; a subclass passes it to getData to get a
     * spinner while a request runs.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("加载中...");
    }

    protected abstract void findId();

    protected abstract void setListener();

    protected abstract void setTitle();

    /**
     * Receives every successful reply from getData: msg.what is the request code that was passed
     * in, and msg.obj is the reply body as a String.
     */
    public abstract void handleMsg(Message msg);

    /**
     * 显示标题栏的返回区和标题
     */
    protected void showTitleBar(String title) {
        findViewById(R.id.rl_left).setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
    }

    /**
     * 标题栏返回
     */
    public void onBack(View v) {
        finish();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送请求，结果交给 handleMsg
     */
    protected void getData(int what, Map<String, String> params, final ProgressDialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
        // Both callbacks run on the main thread, so handleMsg may touch views. A failed request
        // only dismisses the dialog and shows a toast; handleMsg is not called.
        HttpRequestUtils.httpRequestData(what, params, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                handleMsg(msg);
            }

            @Override
            public void onError(String errorMsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToast("请求失败");
            }
        });
    }

    /**
     * 申请还没有的权限
     */
    protected void checkPermissions(String[] permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // Only permissions not yet granted are requested, under request code 1, and nothing is
        // requested when all of them are granted.
        if (!needed.isEmpty()) {
            requestPermissions(needed.toArray(new String[0]), 1);
        }
    }
}
