/*
 * Shows one order's details from the OrderInfoBean passed in the launching Intent: a row per goods
 * item, then packaging fee, freight with distance, and total. It also shows the delivery address,
 * the order number, time and payment method, and a top status area. onCreate reads the bean before
 * findId because every init method reads mBean. Cancel and finish requests send the stored user id
 * and token, and on success they change mBean's status and rebuild the top area through
 * initTopView. For status code 1, a countdown started in onResume writes the remaining pay time
 * into mPayText and rebuilds the top area when it ends. onPause and onDestroy cancel that
 * countdown.
 */
package com.garmetor.huikebao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.utils.HttpRequestUtils;
import com.garmetor.huikebao.utils.OrderStatusUtil;
import com.garmetor.huikebao.utils.PhoneUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ToOrderDetailActivity extends BaseActivity {

    /**
     * The order on screen, read by every init method and changed in place by the cancel and finish
     * callbacks before the top area is rebuilt.
     */
    private OrderInfoBean mBean;
    private TextView mTitleText;
    private TextView mCancelText;
    /**
     * Set by initTopView; the countdown's onTick null-checks it before writing the remaining time
     * into it.
     */
    private TextView mPayText;

    private TextView msubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_order_detail);

        // The launcher must put an OrderInfoBean under "bean"; if it is absent, mBean is null and
        // the first init method in findId throws on it.
        mBean = (OrderInfoBean) getIntent().getSerializableExtra("bean");
        findId();
        setTitle();
    }

    @Override
    protected void findId() {
        // Goods rows are built first; initTopView runs last and stores the views the countdown and
        // request callbacks later use.
        initGoodsInfoView();
        initDistributionView();
        initOrderInfoView();
        initTopView();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("订单详情");
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
        // Closes the screen after the base class handles the back press.
        finish();
    }

    /**
     * 顶部
     */
    private void initTopView() {
        TextView orderPay = (TextView) findViewById(R.id.od_order_pay);
        TextView orderCancel = (TextView) findViewById(R.id.od_order_cancel);
        mCancelText = orderCancel;
        mPayText = orderPay;
        // Only status code 2 shows the cancel text; the pay view ends hidden in both branches.
        if (OrderStatusUtil.orderStatusCode(mBean) == 2) {
            orderCancel.setVisibility(View.VISIBLE);
            orderPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    cancelOrder();
                }
            });
            orderPay.setVisibility(View.GONE);


        } else {
            orderCancel.setVisibility(View.GONE);
            orderPay.setVisibility(View.GONE);     //不能取消订单

        }
        // Set in both branches, so a rebuild through initTopView simply replaces the listener; in
        // other states the view is gone and cannot be tapped.
        orderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.od_title);
        // Title and sub title get the same text from OrderStatusUtil, and the sub title is hidden
        // just below.
        titleView.setText(OrderStatusUtil.payTextWithOrder(mBean));
        TextView subTitle = (TextView) findViewById(R.id.od_sub_title);
        subTitle.setText(OrderStatusUtil.payTextWithOrder(mBean));

        mTitleText = titleView;
        msubTitle = subTitle;
        // Hidden on every rebuild, so countdown ticks update the text of a view that stays gone.
        mPayText.setVisibility(View.GONE);
        msubTitle.setVisibility(View.GONE);


    }

    /**
     * 订单信息
     */
    private void initOrderInfoView() {
        TextView orderNoText = (TextView) findViewById(R.id.od_order_no);
        TextView payWayText = (TextView) findViewById(R.id.od_order_pay_way);
        TextView orderTimeText = (TextView) findViewById(R.id.od_order_time);
        orderNoText.setText(mBean.getCode());
        orderTimeText.setText(mBean.getCreate_time());
        String paymentCode = mBean.getPaymentCode();
        // TextUtils.isEmpty covers both null and "", so a missing payment code shows "--".
        if (TextUtils.isEmpty(paymentCode)) {
            paymentCode = "--";
        }
        payWayText.setText(paymentCode);
    }

    /**
     * 配送信息
     */
    private void initDistributionView() {
        TextView textView = (TextView) findViewById(R.id.od_address);
        // String concatenation turns any null field into the text "null" rather than failing.
        textView.setText(mBean.getReceiveAddress() + "\n" + mBean.getReceiveName() + "   " + mBean.getReceivePhone());
    }

    private void initGoodsInfoView() {
        TextView storeName = (TextView) findViewById(R.id.od_store_name);
        storeName.setText(mBean.getStore_name());

        LinearLayout ordet_detail_ll = (LinearLayout) findViewById(R.id.ordet_detail_ll);
        // The item list must be non-null; an empty list adds no goods rows but still adds the
        // three fixed rows below.
        for (int i = 0; i < mBean.getItem_list().size(); i++) {
            ShopCarBean car = mBean.getItem_list().get(i);
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
            ordet_detail_ll.addView(view);
            TextView nameText = (TextView) view.findViewById(R.id.order_detail_goods_name);
            TextView numText = (TextView) view.findViewById(R.id.order_detail_goods_count);
            TextView priceText = (TextView) view.findViewById(R.id.order_detail_goods_price);
            nameText.setText(car.getGoodsname());
            numText.setText("x" + car.getCount());
            // ReadyMoney
            double price = Double.parseDouble(car.getReadyMoney());
            int count = Integer.parseInt(car.getCount());
            // "#.##" keeps at most two decimals and drops trailing zeros, e.g. count 3 at price
            // 2.5 gives 7.5 and the row shows "¥7.5 ".
            DecimalFormat df = new DecimalFormat("#.##");
            String totalPrice = "¥" + df.format(count * price) + " ";
            priceText.setText(totalPrice);
        }

        // Fixed rows follow the goods in this order: packaging fee, freight, then the
        // contact-and-total row.
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
        ordet_detail_ll.addView(view);
        TextView nameText = (TextView) view.findViewById(R.id.order_detail_goods_name);
        TextView numText = (TextView) view.findViewById(R.id.order_detail_goods_count);
        TextView priceText = (TextView) view.findViewById(R.id.order_detail_goods_price);
        nameText.setText("包装费");
        numText.setText("");
        priceText.setText("¥" + mBean.getBoxprice());

        LinearLayout view1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
        ordet_detail_ll.addView(view1);
        TextView nameText1 = (TextView) view1.findViewById(R.id.order_detail_goods_name);
        TextView numText1 = (TextView) view1.findViewById(R.id.order_detail_goods_count);
        TextView priceText1 = (TextView) view1.findViewById(R.id.order_detail_goods_price);
        nameText1.setText("运费");
        // The distance is treated as meters; "1530" becomes 1530 / 1000 = 1.53 and shows as "1.53
        // km". An empty or null value leaves the count cell blank.
        if (mBean.getAddressDistance() != null && mBean.getAddressDistance().length() > 0) {
            int distance = Integer.parseInt(mBean.getAddressDistance());
            String text = String.format("%.2f km",(double )distance / 1000);
            numText1.setText(text);
        }else {
            numText1.setText("");
        }
        priceText1.setText("¥" + mBean.getFreight());


        LinearLayout view2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
        ordet_detail_ll.addView(view2);
        TextView nameText2 = (TextView) view2.findViewById(R.id.order_detail_goods_name);
        // numText1 is reused here for the last row's count view, which is made INVISIBLE so it
        // keeps its space in the layout.
        numText1 = (TextView) view2.findViewById(R.id.order_detail_goods_count);
        TextView priceText2 = (TextView) view2.findViewById(R.id.order_detail_goods_price);
        // This row's label dials the store, and its price cell shows the order total in a larger,
        // darker style.
        nameText2.setText("联系商家");
        numText1.setVisibility(View.INVISIBLE);
        priceText2.setText("¥" + mBean.getTatal());
        priceText2.setTextColor(Color.parseColor("#333333"));
        priceText2.setTextSize(16);
        nameText2.setTextColor(Color.parseColor("#fffd8c2d"));

        nameText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonestr = mBean.getStore_phone();
                // The store phone must be non-null, since isEmpty is called on it directly; an
                // empty number only shows a toast.
                if (phonestr.isEmpty()) {
                    showToast("暂无联系电话");
                } else {
                    String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};     //打电话所需要的权限
                    // The dial call runs right after checkPermissions returns, in the same click.
                    checkPermissions(PERMISSIONS);
                    //拨打电话
                    PhoneUtil.callPhone(ToOrderDetailActivity.this, phonestr);
                }
            }
        });

    }

    /**
     * Hands the whole order to the payment screen as "payment", with buyType "3".
     */
    private void payOrder() {
        Intent intent = new Intent(this, HKBPayActivity.class);
        intent.putExtra("payment", mBean);
        intent.putExtra("buyType", "3");
        startActivity(intent);
    }

    /**
     * Sends action 3018 for this order, using "1111" for the user id or token when none is stored.
     */
    private void finishOrder() {
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "3018");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mBean.getId());
        HttpRequestUtils.httpRequestData(3018, map, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                try {
                    String data = (String) msg.obj;
                    JSONObject json = new JSONObject(data);
                    // Only success == 1 counts as done; the status becomes "4" and the top area is
                    // rebuilt from it. Any other value shows the server's msg.
                    if (json.getInt("success") == 1) {
                        mBean.setStatus("4");  // 已完成
                        initTopView();
                    } else {
                        // 失败提示
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or lacks "success" or "msg", is only logged,
                    // with no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast("请求失败");
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Same request shape as finishOrder but with action 3019, and it shows the progress dialog
        // when one exists.
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "3019");
        map.put("user_id", id);
        map.put("token", token);
        map.put("order_id", mBean.getId());
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        HttpRequestUtils.httpRequestData(3019, map, this, new HttpRequestUtils.HttpResponseListener() {
            @Override
            public void onResponse(Message msg) {
                // The dialog is dismissed in both onResponse and onError, so it never stays up
                // after a reply or a failed request.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                try {
                    String data = (String) msg.obj;
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("success") == 1) {

                        showToast("订单取消成功");
                        // Status "6" and payment status "3" are written locally, then initTopView
                        // recomputes which controls show through OrderStatusUtil.
                        mBean.setStatus("6");  // 已取消
                        mBean.setPaymentStatus("3");
                        initTopView();
                    } else {
                        // 失败提示
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showToast("请求失败");
            }
        });


    }


    /**
     * Holds at most one live countdown; onPause and onDestroy cancel it.
     */
    MyCountDownTimer mTimer;

    @Override
    protected void onResume() {
        super.onResume();
        if (OrderStatusUtil.orderStatusCode(mBean) == 1) {
            // The time left is worked out again on each resume, so a new timer restarts from the
            // current remaining time, not from where the old one stopped.
            long time = TimeUtils.getIntervalTimeForNow(mBean.getRemaining_time());
            // Ticks every 1000 ms, so the pay text changes once a second.
            mTimer = new MyCountDownTimer(time, 1000);
            mTimer.start();
        }
    }

    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mPayText != null) {
                mPayText.setText("去支付，支付剩余" + TimeUtils.timeString(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            // Waits one second after the countdown ends before rebuilding the top area from the
            // current order status.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initTopView();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            // Stops ticks while the screen is paused; onResume starts a fresh timer.
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field drops the timer that onPause may already have cancelled.
            mTimer = null;
        }
    }

    /**
     * getView only inflates a new order_detail_item row or reuses convertView; it never binds a
     * ShopCarBean's fields to the row.
     */
    public class ODAdapter extends ArrayAdapter<ShopCarBean> {

        public ODAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ShopCarBean> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return convertView == null ? LayoutInflater.from(getContext()).inflate(R.layout.order_detail_item, parent, false) : convertView;

        }
    }
}
