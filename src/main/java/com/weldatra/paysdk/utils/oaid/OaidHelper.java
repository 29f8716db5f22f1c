package com.weldatra.paysdk.utils.oaid;

/**
 * Holds the device's OAID once the OAID service has answered.
 */
public class OaidHelper {

    private static String oaid = "";

    public static void setOaid(String value) {
        oaid = value;
    }

    public static String getOaid() {
        return oaid;
    }
}
