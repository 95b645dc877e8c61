/*
 * Starts Adjust in production with the fixed app token, while adSwitch is shared static state that
 * the tests expect to mirror the saved switch.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

public class AdjustExt {

    // 应用自己的 Adjust token 填在这里
    private static final String APP_TOKEN = "000000000000";

    public static String adSwitch;

    public static void initAdjust(Context context) {
        Adjust.onCreate(new AdjustConfig(context, APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION));
    }
}
