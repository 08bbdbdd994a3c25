/*
 * Checks the order detail screen, using order row 0 of stubs/data.json as the "bean" extra and
 * changing it per test through fromData. The tests cover the shown rows and fields, cancelling
 * against the server, dialing the store and the payment countdown.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.StubServerTest;
import com.garmetor.huikebao.model.OrderInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ToOrderDetailActivityTest extends StubServerTest {

    /** The placed and paid order 501 of stubs/data.json, with some fields changed. */
    private ActivityController<ToOrderDetailActivity> open(String... keyValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToOrderDetailActivity.class);
        intent.putExtra("bean", fromData("orders", 0, OrderInfoBean.class, keyValues));
        // Returns the controller rather than the activity, so a test can drive the lifecycle
        // later, as the countdown test does with pause.
        return Robolectric.buildActivity(ToOrderDetailActivity.class, intent).setup();
    }

    private static String row(View root, int index) {
        // Rows here are children of a LinearLayout rather than adapter items, so they are read by
        // index.
        View row = ((LinearLayout) root.findViewById(R.id.ordet_detail_ll)).getChildAt(index);
        return text(row, R.id.order_detail_goods_name) + "|" + text(row, R.id.order_detail_goods_count) + "|" + text(row, R.id.order_detail_goods_price);
    }

    @Test
    public void showsOrder() {
        View root = open().get().getWindow().getDecorView();

        assertEquals("老街面馆（解放路店）", text(root, R.id.od_store_name));
        // The five rows are two goods, the box fee, the freight and a contact row that shows the
        // order total.
        assertEquals(5, ((LinearLayout) root.findViewById(R.id.ordet_detail_ll)).getChildCount());
        assertEquals("牛肉面|x2|¥25 ", row(root, 0));
        assertEquals("煎饺|x1|¥8 ", row(root, 1));
        assertEquals("包装费||¥2.5", row(root, 2));
        // Here the distance shows with two decimals and a space before km.
        assertEquals("运费|1.50 km|¥5", row(root, 3));
        assertEquals("联系商家||¥40.5", row(root, 4));
        assertEquals("解放路100号3幢201\n王小明   13800000007", text(root, R.id.od_address));
        assertEquals("TO202612170501", text(root, R.id.od_order_no));
        assertEquals("2026-12-17 12:00:00", text(root, R.id.od_order_time));
        assertEquals("余额支付", text(root, R.id.od_order_pay_way));
        // The placed and paid order shows 等待商家接单, the text OrderStatusUtil.payTextWithOrder
        // returns for code 2.
        assertEquals("等待商家接单", text(root, R.id.od_title));
    }

    @Test
    public void cancelsPaidOrderOnceOnServer() throws Exception {
        final View root = open().get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.od_order_cancel).getVisibility());
        root.findViewById(R.id.od_order_cancel).performClick();
        // A successful cancel shows a toast, switches the title to the cancelled text and hides
        // the cancel button.
        waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单已取消", text(root, R.id.od_title));
        assertEquals(View.GONE, root.findViewById(R.id.od_order_cancel).getVisibility());

        // the same order, cancelled on the server already
        final View again = open().get().getWindow().getDecorView();
        again.findViewById(R.id.od_order_cancel).performClick();
        waitFor(() -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel leaves the title and the button as they were.
        assertEquals("等待商家接单", text(again, R.id.od_title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.od_order_cancel).getVisibility());
    }

    @Test
    public void contactStoreDialsItsNumber() {
        ToOrderDetailActivity activity = open().get();
        ((LinearLayout) activity.findViewById(R.id.ordet_detail_ll)).getChildAt(4).findViewById(R.id.order_detail_goods_name).performClick();
        // Clicking the contact row's name view must start a dial intent of the form
        // PhoneUtil.callPhone builds: ACTION_DIAL with a tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88886666", dial.getDataString());

        // With an empty store phone, the same click shows a toast saying there is no number.
        activity = open("store_phone", "").get();
        ((LinearLayout) activity.findViewById(R.id.ordet_detail_ll)).getChildAt(4).findViewById(R.id.order_detail_goods_name).performClick();
        assertEquals("暂无联系电话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrderCountsDownWhileResumed() {
        // A deadline ten minutes ahead, in the pattern TimeUtils.getIntervalTimeForNow parses.
        String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
        // paymentStatus "0" with status "1" gives code 1, and the empty paymentCode is shown as
        // "--".
        ActivityController<ToOrderDetailActivity> controller = open("paymentStatus", "0", "paymentCode", "", "remaining_time", deadline);
        View root = controller.get().getWindow().getDecorView();
        assertEquals("待支付", text(root, R.id.od_title));
        assertEquals("--", text(root, R.id.od_order_pay_way));

        // Runs the first posted tick, so the pay button shows the time left.
        shadowOf(Looper.getMainLooper()).idle();
        String first = text(root, R.id.od_order_pay);
        // 600000 ms formats as 10:00, and the pattern also accepts 09:5x for the few seconds that
        // may pass before the first tick.
        assertTrue(first, first.matches("去支付，支付剩余(10:00|09:5\\d)"));
        // Advancing the looper clock by three seconds must change the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String ticked = text(root, R.id.od_order_pay);
        assertNotEquals(first, ticked);

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After pause the looper clock moves on but the text stays the same, so the countdown
        // ticks only while the screen is resumed.
        assertEquals(ticked, text(root, R.id.od_order_pay));
    }
}
