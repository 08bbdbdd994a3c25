/*
 * Address list reply parsed by Gson. MyTakeoutAddressActivity reads success 1 as the list, 2 as
 * sign in again, and any other value as msg.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * 收货地址列表
 */
public class LYAddressListBean {

    private int success;
    private String msg;
    private ArrayList<LYAddress> addressList;

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<LYAddress> getAddressList() {
        return addressList;
    }
}
