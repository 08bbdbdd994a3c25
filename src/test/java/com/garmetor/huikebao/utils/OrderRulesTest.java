/*
 * Checks that OrderStatusUtil turns an order's status and paymentStatus into a code plus display
 * text, and that TimeUtils gives 0 for a past deadline and writes milliseconds as minutes and
 * seconds.
 */
package com.garmetor.huikebao.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.garmetor.huikebao.model.OrderInfoBean;

import org.junit.Test;

public class OrderRulesTest {

    private static String words(String status, String paymentStatus) {
        // Gson fills only status and paymentStatus; every other field of the order keeps its
        // default.
        OrderInfoBean order = new Gson().fromJson("{\"status\":\"" + status + "\",\"paymentStatus\":\"" + paymentStatus + "\"}", OrderInfoBean.class);
        return OrderStatusUtil.orderStatusCode(order) + " " + OrderStatusUtil.payTextWithOrder(order);
    }

    @Test
    public void statusAndPaymentGiveCodeAndWords() {
        assertEquals("1 待支付", words("1", "0"));
        assertEquals("2 等待商家接单", words("1", "1"));
        assertEquals("3 商家已接单", words("2", "1"));
        assertEquals("4 订单已完成", words("4", "1"));
        assertEquals("6 订单已取消", words("6", "3"));
    }

    @Test
    public void countdownStopsAtDeadlineAndShowsMinutesAndSeconds() {
        assertEquals(0, TimeUtils.getIntervalTimeForNow("2000-01-01 00:00:00"));
        // 65999 ms is 65 whole seconds, hence 01:05; the leftover 999 ms is dropped.
        assertEquals("01:05", TimeUtils.timeString(65999));
    }
}
