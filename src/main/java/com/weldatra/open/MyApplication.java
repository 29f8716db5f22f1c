/*
 * Application subclass that keeps the application context in a static field and asks the MDID SDK
 * for the device OAID, storing any supported value in OaidHelper from the OnSupport callback.
 */
package com.weldatra.open;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.weldatra.paysdk.utils.oaid.OaidHelper;

public class MyApplication extends Application implements IIdentifierListener {

    /**
     * 上下文
     **/
    private static Context context;

    public MyApplication() {
    }

    public MyApplication(int i) {
    }

    /**
     * Returns null until onCreate has stored the application context.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }

        //支持oaid
        if (supplier.isSupported()) {
            String oaid = supplier.getOAID();
            OaidHelper.setOaid(oaid);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 只请求获取OAID，结果通过OnSupport回调返回
        MdidSdkHelper.InitSdk(context, true, this);
        try {
            // After requesting the OAID, onCreate blocks the main thread for one second; an
            // interrupt only prints the stack trace and startup carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
