package com.weldatra.paysdk.bean;

/**
 * Alipay's result string, resultStatus={...};memo={...};result={...}.
 */
public class AlipayResult {

    private String resultCode = "";

    public AlipayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultCode = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    /**
     * The resultStatus code, e.g. "9000" paid, "6001" cancelled; "" when there is none.
     */
    public String getResultCode() {
        return resultCode;
    }
}
