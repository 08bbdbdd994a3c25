/*
 * A placed delivery order as Gson reads it, with every amount, time and code kept as a string. It
 * is Serializable, so it travels between screens as an Intent extra, such as "payment" for
 * HKBPayActivity. OrderStatusUtil combines status with paymentStatus into the code the screens
 * show, and the two status setters let a held bean be updated in place.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外卖订单
 */
public class OrderInfoBean implements Serializable {

    private String id;
    private String code;
    // 订单状态: 1 已下单, 2 商家已接单, 4 已完成, 6 已取消
    private String status;
    // 支付状态: 0 未支付, 1 已支付, 3 已退款
    private String paymentStatus;
    private String paymentCode;
    private String create_time;
    // 支付截止时间
    private String remaining_time;
    private String store_name;
    private String store_phone;
    private String receiveName;
    private String receivePhone;
    private String receiveAddress;
    /**
     * Goods lines of the order, in the same ShopCarBean form as cart items.
     */
    private List<ShopCarBean> item_list;
    private String boxprice;
    private String freight;
    // 配送距离，单位米
    private String addressDistance;
    /**
     * Amount to pay, shown by HKBPayActivity after a ¥ sign.
     */
    private String tatal;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_phone() {
        return store_phone;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public List<ShopCarBean> getItem_list() {
        return item_list;
    }

    public String getBoxprice() {
        return boxprice;
    }

    public String getFreight() {
        return freight;
    }

    public String getAddressDistance() {
        return addressDistance;
    }

    public String getTatal() {
        return tatal;
    }
}
