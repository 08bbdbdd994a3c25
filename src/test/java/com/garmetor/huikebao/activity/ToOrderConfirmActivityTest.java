/*
 * Drives the order confirmation screen against StubServer. It fills store 1's cart with two goods
 * and opens the screen for that store. It then checks the goods and fee rows, the totals, the
 * address area, picking another address, and what submitting does with a rejected token and with
 * an accepted one. Every total is 25 + 8 for goods plus 2.5 box fee plus whatever freight the
 * chosen address brings.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.StubServerTest;
import com.garmetor.huikebao.model.ShopCarBean;
import com.garmetor.huikebao.model.TOStore;
import com.garmetor.huikebao.utils.ToShopCarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToOrderConfirmActivityTest extends StubServerTest {

    /** Store 1 with 2 x 牛肉面 (12.5, box 1) and 1 x 煎饺 (8, box 0.5) in its cart. */
    private ToOrderConfirmActivity open() {
        ToShopCarUtils cart = ToShopCarUtils.getInstance();
        // The cart is a static singleton, so store 1 is emptied first; otherwise items from an
        // earlier test in the same process could add up.
        cart.removeAllItems("1");
        cart.addItem("1", fromData("goods", 0, ShopCarBean.class, "count", "2"));
        cart.addItem("1", fromData("goods", 1, ShopCarBean.class, "count", "1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToOrderConfirmActivity.class);
        intent.putExtra("store", fromData("stores", 0, TOStore.class));
        return Robolectric.buildActivity(ToOrderConfirmActivity.class, intent).setup().get();
    }

    private static String row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.to_oc_listview);
        // Builds a fresh row view from the adapter and joins its name, count and price texts with
        // '|', for example "牛肉面|x2|¥25".
        View view = list.getAdapter().getView(position, null, list);
        return text(view, R.id.to_oc_goods_name) + "|" + text(view, R.id.to_oc_goods_count) + "|" + text(view, R.id.to_oc_goods_price);
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsCartWithFeeRowsAndTotals() throws Exception {
        // Signing in as user 8 replaces the user 7 sign-in made in startServer.
        signIn("8", "tk-8"); // no default address: no freight
        final ToOrderConfirmActivity activity = open();
        // Waits until the replies have enabled pay and shown the add-address view.
        waitFor(() -> view(activity, R.id.to_oc_pay).isEnabled() && view(activity, R.id.to_oc_add_adrs).getVisibility() == View.VISIBLE);

        // The list has five adapter rows; the first four are checked below: two goods, the box fee
        // and the freight.
        assertEquals(5, ((ListView) view(activity, R.id.to_oc_listview)).getAdapter().getCount());
        assertEquals("牛肉面|x2|¥25", row(activity, 0));
        assertEquals("煎饺|x1|¥8", row(activity, 1));
        // The box fee is 2 x 1 + 1 x 0.5 = 2.5.
        assertEquals("包装费||¥2.5", row(activity, 2));
        assertEquals("运费||¥0", row(activity, 3));
        assertEquals("运费规则：3元起，每公里加1元", text(activity.getWindow().getDecorView(), R.id.to_oc_freight_rule));
        // 25 + 8 + 2.5 + 0 freight = 35.5, shown the same way here and in the bottom bar.
        assertEquals("合计：¥35.5", text(activity.getWindow().getDecorView(), R.id.to_oc_totalPrice));
        assertEquals("¥35.5", text(activity.getWindow().getDecorView(), R.id.to_oc_bottom_total));
        assertEquals("老街面馆（解放路店）", text(activity.getWindow().getDecorView(), R.id.to_oc_store_name));
        assertEquals(View.GONE, view(activity, R.id.to_oc_info_adrs).getVisibility());

        view(activity, R.id.to_oc_pay).performClick();
        // Paying without an address only shows a warning, and the cart still holds both goods.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ToShopCarUtils.getInstance().getShopCarItems("1").size());
    }

    @Test
    public void defaultAddressAddsDistanceAndFreight() throws Exception {
        // This keeps the user 7 sign-in from startServer, whose default address the screen loads
        // by itself.
        final ToOrderConfirmActivity activity = open();
        // A non-empty contact name shows that the address reply has been applied.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.to_oc_name).length() > 0);

        View root = activity.getWindow().getDecorView();
        assertEquals("13800000007", text(root, R.id.to_oc_tel));
        assertEquals("解放路100号3幢201", text(root, R.id.to_oc_adrs));
        // At 1.5 km the freight is 5, so the total is 25 + 8 + 2.5 + 5 = 40.5.
        assertEquals("运费|1.5km|¥5", row(activity, 3));
        assertEquals("合计：¥40.5", text(root, R.id.to_oc_totalPrice));
        assertEquals("¥40.5", text(root, R.id.to_oc_bottom_total));
        assertTrue(view(activity, R.id.to_oc_pay).isClickable());
        assertEquals(View.GONE, view(activity, R.id.warn_container).getVisibility());
    }

    @Test
    public void pickedAddressBeyondRangeBlocksPay() throws Exception {
        final ToOrderConfirmActivity activity = open();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.to_oc_name).length() > 0);

        view(activity, R.id.change_addrs).performClick();
        // The change-address click must start MyTakeoutAddressActivity for a result with flag 2,
        // the mode in which tapping a row returns that address.
        ShadowActivity.IntentForResult picking = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyTakeoutAddressActivity.class.getName(), picking.intent.getComponent().getClassName());
        assertEquals(2, picking.intent.getIntExtra("flag", 0));

        // Built from the same intent, so the picker sees flag 2 and loads user 7's two addresses
        // from the server.
        final MyTakeoutAddressActivity picker = Robolectric.buildActivity(MyTakeoutAddressActivity.class, picking.intent).setup().get();
        final ListView list = (ListView) view(picker, R.id.address_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Taps the second address, which must finish the picker with RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result intent back to the confirmation screen, as the system would
        // when the picker returns.
        shadowOf(activity).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The picked address is 4.2 km away, which brings a freight of 8 and a total of 25 + 8 +
        // 2.5 + 8 = 43.5.
        waitFor(() -> row(activity, 3).equals("运费|4.2km|¥8"));
        assertEquals("城北路8号1单元", text(activity.getWindow().getDecorView(), R.id.to_oc_adrs));
        assertEquals("¥43.5", text(activity.getWindow().getDecorView(), R.id.to_oc_bottom_total));
        assertEquals(View.VISIBLE, view(activity, R.id.warn_container).getVisibility());
        // At this distance the warning shows and pay stops responding to clicks.
        assertFalse(view(activity, R.id.to_oc_pay).isClickable());
    }

    @Test
    public void submitMakesOrderAndOpensPay() throws Exception {
        final ToOrderConfirmActivity activity = open();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.to_oc_name).length() > 0);
        final ShadowActivity shadow = shadowOf(activity);
        // A one-slot array, because the lambdas below can only assign through an effectively final
        // reference.
        final Intent[] started = new Intent[1];

        // With a token the server rejects, submitting opens LoginActivity and leaves the cart
        // untouched.
        signIn("7", "expired");
        view(activity, R.id.to_oc_pay).performClick();
        // getNextStartedActivity removes the intent it returns, so the second wait sees only the
        // next start.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(2, ToShopCarUtils.getInstance().getShopCarItems("1").size());

        signIn("7", "tk-7");
        view(activity, R.id.to_oc_pay).performClick();
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(HKBPayActivity.class.getName(), started[0].getComponent().getClassName());
        // A successful submit empties store 1's cart and opens the pay screen with the new order.
        assertTrue(ToShopCarUtils.getInstance().getShopCarItems("1").isEmpty());

        HKBPayActivity pay = Robolectric.buildActivity(HKBPayActivity.class, started[0]).setup().get();
        assertTrue(text(pay.getWindow().getDecorView(), R.id.pay_order_no).startsWith("订单号：TO"));
        assertEquals("¥40.5", text(pay.getWindow().getDecorView(), R.id.pay_amount));
    }
}
