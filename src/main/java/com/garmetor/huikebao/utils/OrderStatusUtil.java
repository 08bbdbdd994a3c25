/*
 * Turns the server's status and paymentStatus strings into one display code and its text.
 */
package com.garmetor.huikebao.utils;

import com.garmetor.huikebao.model.OrderInfoBean;

/**
 * 订单状态
 * 1 待支付, 2 等待商家接单 (可取消), 3 商家已接单, 4 订单已完成, 6 订单已取消
 */
public class OrderStatusUtil {

    /**
     * Server status "2" maps to code 3. Status "1" splits on payment: paid gives 2 and anything
     * else gives 1. An unknown or null status gives 0. For example, status "1" with paymentStatus
     * "0" gives 1, which shows as 待支付.
     */
    public static int orderStatusCode(OrderInfoBean bean) {
        String status = bean.getStatus();
        if ("6".equals(status)) {
            return 6;
        } else if ("4".equals(status)) {
            return 4;
        } else if ("2".equals(status)) {
            return 3;
        } else if ("1".equals(status)) {
            return "1".equals(bean.getPaymentStatus()) ? 2 : 1;
        }
        return 0;
    }

    public static String payTextWithOrder(OrderInfoBean bean) {
        switch (orderStatusCode(bean)) {
            case 1:
                return "待支付";
            case 2:
                return "等待商家接单";
            case 3:
                return "商家已接单";
            case 4:
                return "订单已完成";
            case 6:
                return "订单已取消";
            default:
                // Code 0 shows as empty text.
                return "";
        }
    }
}
