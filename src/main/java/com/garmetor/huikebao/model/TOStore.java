/*
 * Store data carried into the order confirmation screen as the Serializable "store" extra. As in
 * the other models, Gson fills the fields by name and every value stays a string.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * 外卖门店
 */
public class TOStore implements Serializable {

    private String id;
    private String address;
    // 运费规则说明
    private String freightNote;
    // 配送范围，单位公里
    private String deliveryScope;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getFreightNote() {
        return freightNote;
    }

    public String getDeliveryScope() {
        return deliveryScope;
    }
}
