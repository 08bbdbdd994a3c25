/*
 * One delivery address as Gson reads it from the address list reply, with every value kept as a
 * string under its JSON key name. It is Serializable, so MyTakeoutAddressActivity can return it in
 * an Intent extra.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class LYAddress implements Serializable {

    private String id;
    private String contact;
    private String tel;
    private String detail_address;
    private String house_number;
    // 默认地址: "1" 或 "true"
    private String a_default;

    public String getId() {
        return id;
    }

    public String getContact() {
        return contact;
    }

    public String getTel() {
        return tel;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public String getHouse_number() {
        return house_number;
    }

    public String getA_default() {
        return a_default;
    }
}
