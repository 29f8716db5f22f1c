/*
 * Process-wide singleton that starts SDK setup: init asks the MDID SDK for the OAID with this
 * object as listener, runs SdkInitializer, gets the GameConfig singleton, and validates the config
 * only when an observer is given to report to. OnSupport logs a supported OAID and stores it in
 * OaidHelper.
 */
package com.weldatra.paysdk.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.weldatra.open.IGPSDKInitObsv;
import com.weldatra.paysdk.net.request.ConfigValidator;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.oaid.OaidHelper;

public class InitModel implements IIdentifierListener {

    private static InitModel instance;

    private InitModel() {
    }

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public synchronized static InitModel getInstance() {
        if (instance == null) {
            instance = new InitModel();
        }
        return instance;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }
        //支持oaid
        if (supplier.isSupported()) {
            String oaid = supplier.getOAID();
            Log.e("InitModel", "OnSupport: " + oaid);
            OaidHelper.setOaid(oaid);
        }
    }

    public void init(Context context, IGPSDKInitObsv iGPSDKInitObsv) {
        Logger.info("InitModel", "init model do init start");
        // 只请求获取OAID，结果通过OnSupport回调返回
        MdidSdkHelper.InitSdk(context, true, this);
        SdkInitializer.getInstance().init(context);
        GameConfig.getInstance();
        if (iGPSDKInitObsv != null) {
            Logger.error("InitModel", "validation the config");
            new ConfigValidator().validate(iGPSDKInitObsv);
        }
        Logger.debug("InitModel", "init model do init end." + GameConfig.getInstance().toString());
    }

}
