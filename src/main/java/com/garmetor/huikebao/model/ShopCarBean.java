/*
 * One goods line of a cart or an order, with its numbers kept as strings. ToShopCarUtils
 * multiplies readyMoney and boxPrice by count with BigDecimal, so these must be plain decimal
 * text. A null boxPrice counts as no box fee.
 */
package com.garmetor.huikebao.model;

import java.io.Serializable;

/**
 * 购物车商品
 */
public class ShopCarBean implements Serializable {

    private String exchange_id;
    private String goodsname;
    private String count;
    // 单价
    private String readyMoney;
    // 单个餐盒费
    private String boxPrice;

    public String getExchange_id() {
        return exchange_id;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getReadyMoney() {
        return readyMoney;
    }

    public void setReadyMoney(String readyMoney) {
        this.readyMoney = readyMoney;
    }

    public String getBoxPrice() {
        return boxPrice;
    }
}
