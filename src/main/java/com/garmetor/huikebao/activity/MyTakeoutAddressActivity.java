/*
 * Lists the signed-in user's delivery addresses. onCreate posts request 4032 with the stored user
 * id and token, handleMsg parses the JSON reply into two parallel lists, and the list view shows
 * the text list. When the screen is started with flag 2, tapping a row returns that LYAddress as
 * the "address" result and closes the screen.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.LYAddress;
import com.garmetor.huikebao.model.LYAddressListBean;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖收货地址，flag 为 2 时点选一个地址返回 ("address")
 */
public class MyTakeoutAddressActivity extends BaseActivity {

    /**
     * This is 0 when the extra is missing, and then tapping a row does nothing.
     */
    private int flag;
    private ListView listView;
    /**
     * Kept index for index with mAddressText, so the position of a tapped row picks the matching
     * LYAddress.
     */
    private final List<LYAddress> mAddressList = new ArrayList<>();
    private final List<String> mAddressText = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_takeout_address);
        flag = getIntent().getIntExtra("flag", 0);
        setTitle();
        findId();
        setListener();

        // "1111" is sent for both values when nothing is stored.
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "4032");
        map.put("user_id", id);
        map.put("token", token);
        map.put("type", "1");
        getData(4032, map, mProgressDialog);
    }

    @Override
    protected void findId() {
        listView = (ListView) findViewById(R.id.address_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mAddressText);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flag == 2) {
                    Intent data = new Intent();
                    data.putExtra("address", mAddressList.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void setTitle() {
        showTitleBar("收货地址");
    }

    @Override
    public void handleMsg(Message msg) {
        // Reply code 1 replaces both lists and refreshes the adapter. Code 2 opens LoginActivity
        // without finishing this screen. Any other code shows the server's msg.
        LYAddressListBean bean = new Gson().fromJson((String) msg.obj, LYAddressListBean.class);
        if (bean.getSuccess() == 1) {
            mAddressList.clear();
            mAddressText.clear();
            for (LYAddress adrs : bean.getAddressList()) {
                mAddressList.add(adrs);
                // Two spaces separate contact and phone, then comes a line break, then the detail
                // address and house number joined with no separator.
                mAddressText.add(adrs.getContact() + "  " + adrs.getTel() + "\n" + adrs.getDetail_address() + adrs.getHouse_number());
            }
            adapter.notifyDataSetChanged();
        } else if (bean.getSuccess() == 2) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            showToast(bean.getMsg());
        }
    }
}
