/*
 * Payment screen that reads the order passed as the "payment" extra and shows its code and amount;
 * it sends no request and sets no listeners.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;

/**
 * 支付界面: 显示订单号和应付金额 ("payment")。第三方支付不在这部分代码里。
 */
public class HKBPayActivity extends BaseActivity {

    private OrderInfoBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hkb_pay);
        // This must run before findId, which reads mBean; the extra has to be an OrderInfoBean.
        mBean = (OrderInfoBean) getIntent().getSerializableExtra("payment");
        setTitle();
        findId();
    }

    @Override
    protected void findId() {
        TextView orderNo = (TextView) findViewById(R.id.pay_order_no);
        TextView amount = (TextView) findViewById(R.id.pay_amount);
        orderNo.setText("订单号：" + mBean.getCode());
        // The order's tatal is shown as given, so "40.5" becomes "¥40.5".
        amount.setText("¥" + mBean.getTatal());
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setTitle() {
        showTitleBar("支付");
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
