/*
 * Keeps the signed-in user's id and token in the private "user" preferences file; callers read and
 * write them under the id and token keys.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的本地存储
 */
public class SPUtil {

    public static final String id = "id";
    public static final String token = "token";

    public static SharedPreferences getSPUser(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }
}
