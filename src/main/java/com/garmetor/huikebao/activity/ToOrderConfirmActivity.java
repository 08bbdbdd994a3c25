/*
 * Confirms a takeout order for one store: it lists that store's cart lines plus a packaging-fee
 * row and a freight row, shows the grand total and a delivery address, then submits the order.
 * onCreate starts the default-address request (4032) and the goods request (3013), and handleMsg
 * switches on those codes as well as on 3020 (delivery distance) and 3012 (submit). An address,
 * either the default from the list or one returned by MyTakeoutAddressActivity, triggers the
 * distance request. That reply fills takeoutDistance and takeoutPrice and leads to dealAddress,
 * which redraws the totals and allows or blocks paying. mStore, mAddress and the two takeout
 * fields are the state these steps share.
 */
package com.garmetor.huikebao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.LYAddress;
import com.garmetor.huikebao.model.LYAddressListBean;
import com.garmetor.huikebao.model.OrderInfoBean;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.model.TOStore;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖订单确认界面
 */
public class ToOrderConfirmActivity extends BaseActivity {

    private TextView ct_name;
    private TextView ct_phone;
    private TextView ct_adrs;
    private EditText msg_Edit;
    private TextView addAddrs;

    private LinearLayout ll_change_addrs;
    private LinearLayout warn_container;
    private TextView change_adrs;

    /**
     * Read from the "store" intent extra in onCreate; only httpSubmitOrder checks it for null
     * before use.
     */
    TOStore mStore;

    // 店铺名字
    private TextView store_name_text;

    // 商品列表
    private ListView listView;
    /**
     * carBeanList backs itemAdapter. setData replaces its contents each time so that cart items
     * come first and the packaging-fee and freight rows are the last two entries, which getView
     * relies on.
     */
    private ItemAdapter itemAdapter;
    private List<ShopCarBean> carBeanList;

    private TextView totalText;
    private TextView freightRuleText;

    TextView bottomPriceText;
    TextView payText;

    /**
     * Filled from the 4032 reply. mAddress is the address used for the distance request and for
     * submitting, and it stays null until a default is found or one is picked.
     */
    private ArrayList<LYAddress> mAddressList;
    private LYAddress mAddress;

    /**
     * Freight price and distance from the 3020 reply, kept as strings. Both are null before a
     * reply and are reset to null when a new address comes back, and a null distance blocks paying
     * in dealAddress.
     */
    private String takeoutPrice;
    private String takeoutDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_order_confirm);

        mStore = (TOStore) getIntent().getSerializableExtra("store");

        mAddressList = new ArrayList<>();

        setTitle();
        findId();
        setListener();

        // Both requests start together. setData can run from the 3013 reply and again through
        // dealAddress after 3020, and each run rebuilds the rows from the cart with the current
        // freight values.
        httpRequestData();
        postData(mStore.getId());
    }

    /**
     * 请求默认地址
     */
    private void httpRequestData() {
        // Credentials come from SPUtil's user preferences with a fixed fallback; every request
        // builder in this class repeats this lookup.
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

        Map<String, String> map = new HashMap<>();
        map.put("action", "4032");
        map.put("user_id", id);
        map.put("token", token);
        map.put("type", "1");

        getData(4032, map, null);
    }

    /**
     * 提交订单
     */
    private void httpSubmitOrder() {
        // These checks run before anything is read from the store or address; with no address the
        // user is told to pick one and nothing is sent.
        if (mStore == null) {
            showToast("门店不能为空");
            return;
        }
        if (mAddress == null) {
            showToast("请选择收货地址");
            return;
        }
        String msg = msg_Edit.getText().toString();
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

        Map<String, String> map = new HashMap<>();
        map.put("action", "3012");
        map.put("user_id", id);
        map.put("token", token);
        map.put("addressId", mAddress.getId());
        map.put("exchang_type", "2");
        map.put("store_id", mStore.getId());

        // An empty remark is left out of the request rather than sent as an empty field.
        if (!TextUtils.isEmpty(msg)) {
            map.put("comments", msg);
        }

        getData(3012, map, mProgressDialog);
    }

    /**
     * 请求商品
     */
    private void postData(String store_id) {

        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

        Map<String, String> map = new HashMap<>();
        map.put("action", "3013");
        map.put("user_id", id);
        map.put("token", token);
        map.put("store_id", store_id);

        // Builds ids as exchange id and count joined by "-", with items separated by commas. For
        // example, cart items (12, 2) and (15, 1) give "12-2,15-1", and no comma follows the last
        // item.
        List<ShopCarBean> list = ToShopCarUtils.getInstance().getShopCarItems(store_id);
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            ShopCarBean b = list.get(i);
            String json = b.getExchange_id() + "-" + b.getCount();
            if (i != list.size() - 1) {
                json += ",";
            }

            str += json;
        }

        // An empty cart leaves ids out of the request entirely.
        if (str.length() > 0) {
            map.put("ids", str);
        }

        // Only the success flag of this reply is used; on success setData takes its totals from
        // the local cart, not from the reply.
        getData(3013, map, mProgressDialog);
    }

    // 获取配送.
    public void httpGetDistance() {
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");

        Map<String, String> map = new HashMap<>();
        map.put("action", "3020");
        map.put("user_id", id);
        map.put("token", token);
        // Reached only from refreshAddressInfo after mAddress is known to be non-null.
        map.put("addressId", mAddress.getId());
        map.put("store_id", mStore.getId());

        getData(3020, map, mProgressDialog);
    }

    @Override
    protected void findId() {
        ct_name = (TextView) findViewById(R.id.to_oc_name);
        ct_phone = (TextView) findViewById(R.id.to_oc_tel);
        ct_adrs = (TextView) findViewById(R.id.to_oc_adrs);
        msg_Edit = (EditText) findViewById(R.id.to_oc_msg);
        store_name_text = (TextView) findViewById(R.id.to_oc_store_name);
        listView = (ListView) findViewById(R.id.to_oc_listview);
        addAddrs = (TextView) findViewById(R.id.to_oc_add_adrs);
        ll_change_addrs = (LinearLayout) findViewById(R.id.to_oc_info_adrs);

        payText = (TextView) findViewById(R.id.to_oc_pay);

        bottomPriceText = (TextView) findViewById(R.id.to_oc_bottom_total);

        // Pay stays disabled until setData runs after a successful goods or distance reply.
        payText.setEnabled(false); // 禁止

        change_adrs = (TextView) findViewById(R.id.change_addrs);

        warn_container = (LinearLayout) findViewById(R.id.warn_container);

        // 先隐藏.
        warn_container.setVisibility(View.GONE);

        carBeanList = new ArrayList<>();
        itemAdapter = new ItemAdapter(context, R.layout.item_oc_goods, carBeanList);
        listView.setAdapter(itemAdapter);

        // The footer holds the total and the freight rule. ArrayAdapter's getCount counts only
        // carBeanList, not the footer, so getView's position check still refers to the last two
        // data rows.
        View footerView = LayoutInflater.from(context).inflate(R.layout.item_oc_goods_footer, null, false);
        totalText = (TextView) footerView.findViewById(R.id.to_oc_totalPrice);
        freightRuleText = (TextView) footerView.findViewById(R.id.to_oc_freight_rule);
        listView.addFooterView(footerView);
    }

    private void setData() {

        // A missing or empty freight note clears the text instead of leaving the label without a
        // value.
        if (mStore.getFreightNote() != null && mStore.getFreightNote().length() > 0) {
            freightRuleText.setText("运费规则：" + mStore.getFreightNote());
        } else {
            freightRuleText.setText("");
        }

        payText.setEnabled(true);
        // Starts from the stored cart items and appends two synthetic rows. The packaging-fee row
        // gets count "0" so that getView blanks its count, and the freight row's count holds the
        // distance text instead of a quantity.
        List<ShopCarBean> list = ToShopCarUtils.getInstance().getShopCarItems(mStore.getId());

        String freightPrice = "0";
        ShopCarBean packageFeeBean = new ShopCarBean();
        packageFeeBean.setGoodsname("包装费");
        packageFeeBean.setReadyMoney(ToShopCarUtils.getInstance().getTotalGoodsBoxPriceByStoreId(mStore.getId()));
        packageFeeBean.setCount("0");
        list.add(packageFeeBean);

        // Before a distance reply, freight counts as 0 and the distance shows as "0".
        if (takeoutPrice != null) {
            freightPrice = takeoutPrice;
        }

        String distanceKm = "0";
        if (takeoutDistance != null) {
            DecimalFormat df = new DecimalFormat("#.##");
            // For example, "1234" / 1000 = 1.234 is shown as "1.23km"; "#.##" drops trailing
            // zeros, so "2000" is shown as "2km".
            distanceKm = df.format(Double.parseDouble(takeoutDistance) / 1000) + "km";
        }
        ShopCarBean freightBean = new ShopCarBean();
        freightBean.setGoodsname("运费");
        freightBean.setReadyMoney(freightPrice);
        freightBean.setCount(distanceKm);
        list.add(freightBean);
        carBeanList.clear();
        carBeanList.addAll(list);
        itemAdapter.notifyDataSetChanged();

        store_name_text.setText(mStore.getAddress());

        Map<String, String> map = ToShopCarUtils.getInstance().getTotalGoodsPriceByStoreId(mStore.getId());

        String prefix = "合计：¥";

        DecimalFormat df = new DecimalFormat("#.##");
        // The total is the cart goods total from the map's "p" entry, plus freight, plus the
        // packaging fee. For example, 25.5 + 5 + 2 = 32.5 is shown as "32.5", and a total of 30.0
        // is shown as "30".
        Double price = Double.parseDouble(map.get("p")) + Double.parseDouble(freightPrice) + Double.parseDouble(ToShopCarUtils.getInstance().getTotalGoodsBoxPriceByStoreId(mStore.getId()));
        String priceMoney = df.format(price);

        SpannableString spannableString = new SpannableString(prefix + priceMoney);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#444444"));
        // prefix is 4 characters long, so the grey colour covers indexes 0–2 ("合计："), while the
        // 0.7 size covers 0–3 and so includes "¥". The amount keeps full size and the default
        // colour.
        spannableString.setSpan(foregroundColorSpan, 0, prefix.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
        spannableString.setSpan(relativeSizeSpan, 0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        totalText.setText(spannableString);
        // The bottom bar repeats the same formatted amount with only the currency sign.
        bottomPriceText.setText("¥" + priceMoney);
    }

    @Override
    protected void setListener() {

        // All three address entry points open the picker with flag 2 and request code 2, which is
        // the code onActivityResult matches.
        ll_change_addrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToOrderConfirmActivity.this, MyTakeoutAddressActivity.class);
                i.putExtra("flag", 2);
                startActivityForResult(i, 2);
            }
        });

        addAddrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToOrderConfirmActivity.this, MyTakeoutAddressActivity.class);
                i.putExtra("flag", 2);
                startActivityForResult(i, 2);
            }
        });

        change_adrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ToOrderConfirmActivity.this, MyTakeoutAddressActivity.class);
                i.putExtra("flag", 2);
                startActivityForResult(i, 2);
            }
        });

        // Clicks reach httpSubmitOrder only while payText is enabled and clickable; dealAddress
        // toggles clickability according to the distance.
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpSubmitOrder();
            }
        });
    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("订单确认");
    }

    @Override
    public void handleMsg(Message msg) {
        // msg.obj is read as the raw reply string, and msg.what is matched against the same codes
        // each request passes to getData.
        String json = (String) msg.obj;

        switch (msg.what) {
            case 3012:
                try {
                    JSONObject obj = new JSONObject(json);
                    int success = obj.getInt("success");
                    String msg1 = obj.getString("msg");
                    // success 1 means done, 2 opens LoginActivity, and anything else shows the
                    // server's msg; the 3012, 3013 and 4032 branches follow this same scheme.
                    if (success == 1) {
                        // The store's cart is emptied before moving to payment; the parsed order
                        // data goes on as "payment" with buyType "1".
                        ToShopCarUtils.getInstance().removeAllItems(mStore.getId());

                        Type type = new TypeToken<OrderInfoBean>() {
                        }.getType();
                        OrderInfoBean bean = new Gson().fromJson(obj.getString("data"), type);
                        Intent intent = new Intent(this, HKBPayActivity.class);
                        intent.putExtra("payment", bean);
                        intent.putExtra("buyType", "1");
                        startActivity(intent);
                    } else if (success == 2) {
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                    } else {
                        showToast(msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("请求失败，请稍后再试");
                }
                break;
            case 3013:
                try {
                    JSONObject obj = new JSONObject(json);
                    int success = obj.getInt("success");
                    String msg1 = obj.getString("msg");
                    if (success == 1) {
                        setData();
                    } else if (success == 2) {
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                    } else {
                        showToast(msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("请求失败，请稍后再试");
                }
                break;
            case 3020:
                try {
                    JSONObject obj = new JSONObject(json);
                    int success = obj.getInt("success");
                    String msg1 = obj.getString("msg");
                    if (success == 1) {
                        // On success both takeout fields are set. On failure or a parse error they
                        // keep their current value, which is null on first load and after an
                        // address change, and dealAddress still runs, so the address is displayed
                        // but paying stays blocked.
                        JSONObject resJson = obj.getJSONObject("data");
                        takeoutDistance = resJson.getString("distance");
                        takeoutPrice = resJson.getString("price");
                        dealAddress();
                    } else {
                        dealAddress();
                        showToast(msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dealAddress();
                    showToast("请求失败，请稍后再试");
                }
                break;
            case 4032:
                Type type = new TypeToken<LYAddressListBean>() {
                }.getType();
                // Unlike the other branches, this reply is parsed with Gson, so a parse failure is
                // not caught here.
                LYAddressListBean baseBean = new Gson().fromJson(json, type);
                if (baseBean.getSuccess() == 1) {
                    // An empty list skips refreshAddressInfo, so the address area keeps its layout
                    // state.
                    if (baseBean.getAddressList().size() > 0) {
                        mAddressList.clear();
                        mAddressList.addAll(baseBean.getAddressList());
                        // Takes the first address whose a_default is "1" or "true". If none
                        // matches, mAddress keeps its previous value, which is null on first load,
                        // and refreshAddressInfo then shows only the add-address button.
                        for (LYAddress adrs : mAddressList) {
                            if (adrs.getA_default().equals("1") || adrs.getA_default().equals("true")) {
                                mAddress = adrs;
                                break;
                            }
                        }

                        refreshAddressInfo();
                    }
                } else if (baseBean.getSuccess() == 2) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                } else {
                    showToast(baseBean.getMsg());
                }
                break;
            default:
                break;
        }
    }

    /**
     * With an address, the address display waits for the distance reply; without one, only the
     * add-address button is shown.
     */
    private void refreshAddressInfo() {
        if (mAddress != null) {
            // 请求配送距离.
            httpGetDistance();
        } else {
            addAddrs.setVisibility(View.VISIBLE);
            ll_change_addrs.setVisibility(View.GONE);
        }
    }

    public void dealAddress() {
        // setData runs first so that the freight row and the total include the freight price just
        // stored.
        setData();
        ll_change_addrs.setVisibility(View.VISIBLE);
        addAddrs.setVisibility(View.GONE);

        ct_name.setText(mAddress.getContact());
        ct_phone.setText(mAddress.getTel());
        String addressText = mAddress.getDetail_address() + mAddress.getHouse_number();
        ct_adrs.setText(addressText);

        // An unknown distance greys the pay button, makes it unclickable and shows the warning.
        if (takeoutDistance == null) {
            payText.setClickable(false);
            payText.setBackgroundColor(Color.parseColor("#717171"));
            warn_container.setVisibility(View.VISIBLE);
        } else {
            double dis = Double.parseDouble(takeoutDistance);
            double limit_dis = 0.0;
            try {
                // The scope times 1000 is compared with the raw distance. If parsing fails, or the
                // scope is 0 or less, limit_dis stays at or below 0 and no range limit applies.
                // For example, scope "3" gives 3000, so a distance of "3500" blocks paying while
                // "2800" allows it.
                limit_dis = Double.parseDouble(mStore.getDeliveryScope()) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (limit_dis <= 0) {
                    warn_container.setVisibility(View.GONE);
                    payText.setClickable(true);
                    payText.setBackgroundColor(Color.parseColor("#fffd8c2d"));
                } else {
                    if (dis <= limit_dis) {
                        warn_container.setVisibility(View.GONE);
                        payText.setClickable(true);
                        payText.setBackgroundColor(Color.parseColor("#fffd8c2d"));
                    } else {
                        payText.setClickable(false);
                        payText.setBackgroundColor(Color.parseColor("#717171"));
                        warn_container.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    @Override
    public void onBack(View v) {
        super.onBack(v);
        // The base handler runs first, then the activity closes.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the address picker is handled. The old distance and price
        // are cleared so that dealAddress cannot show figures from the previous address, and then
        // the new address goes through the distance request.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            this.takeoutDistance = null;
            this.takeoutPrice = null;
            mAddress = (LYAddress) data.getSerializableExtra("address");
            refreshAddressInfo();
        }
    }

    /**
     * Draws each row of carBeanList, treating the last two rows (packaging fee and freight)
     * differently from the cart items.
     */
    private class ItemAdapter extends ArrayAdapter<ShopCarBean> {

        /**
         * Layout resource kept so that getView can inflate new rows.
         */
        public int resId;

        public ItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ShopCarBean> objects) {
            super(context, resource, objects);
            resId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ItemHolder holder;
            // A new row is inflated only when no recycled view is offered; a recycled view carries
            // its holder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resId, parent, false);
                holder = new ItemHolder(convertView);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            ShopCarBean bean = getItem(position);
            holder.nameText.setText(bean.getGoodsname());

            // A null or "0" count shows nothing. The freight row shows its distance text as is,
            // and other rows show "x" followed by the count.
            if (bean.getCount() == null || bean.getCount().equals("0")) {
                holder.countText.setText("");
            } else {
                if ("运费".equals(bean.getGoodsname())) {
                    holder.countText.setText(bean.getCount());
                } else {
                    holder.countText.setText("x" + bean.getCount());
                }
            }

            // Rows before the last two multiply count by unit price; the last two hold "0" or a
            // distance string as their count, so only their price is shown. For example, count "3"
            // at "4.5" shows "x3" and "¥13.5".
            if (position < getCount() - 2) {
                Double price = Integer.parseInt(bean.getCount()) * Double.parseDouble(bean.getReadyMoney());
                DecimalFormat df = new DecimalFormat("#.##");
                holder.priceText.setText("¥" + df.format(price));
            } else {
                Double price = Double.parseDouble(bean.getReadyMoney());
                DecimalFormat df = new DecimalFormat("#.##");
                holder.priceText.setText("¥" + df.format(price));
            }

            return convertView;
        }

        /**
         * Caches the three text views of one row so that recycled rows skip repeated lookups.
         */
        private class ItemHolder {

            public View root;
            public TextView nameText;
            public TextView countText;
            public TextView priceText;

            public ItemHolder(View root) {
                this.root = root;
                nameText = (TextView) root.findViewById(R.id.to_oc_goods_name);
                countText = (TextView) root.findViewById(R.id.to_oc_goods_count);
                priceText = (TextView) root.findViewById(R.id.to_oc_goods_price);

                // 绑定
                root.setTag(this);
            }
        }
    }
}
