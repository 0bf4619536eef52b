/*
 * Holds process-wide settings: a public logging flag and one static Context that BaseActivity
 * fills in, read back through an accessor that asserts it was set.
 */
package com.bririvo;

import android.content.Context;

import com.bririvo.asserts.Asserts;

public class AppConfig {
    public static boolean OpenLog = false;

    public static void openLog(boolean open) {
        OpenLog = open;
    }

    private static Context staticContext;

    public static Context getStaticContext() {
        Asserts.notNull(staticContext, "中间静态值为空请继承BaseActivity或子类，或者直接设置AppConfig.setStaticContext(this);");
        return staticContext;
    }

    public static void setStaticContext(Context staticContext) {
        AppConfig.staticContext = staticContext;
    }
}
