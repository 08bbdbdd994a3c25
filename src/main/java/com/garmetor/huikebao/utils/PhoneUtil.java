/*
 * Opens the dialer with the number already filled in. ACTION_DIAL does not place the call, so no
 * call permission is needed.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
