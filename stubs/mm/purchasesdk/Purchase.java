/*
 * Stand-in for the MM billing SDK's Purchase, which can't be had here. It bills nothing: init
 * reports whether app info was given, and every order ends unpaid.
 */
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
    public static final int INIT_OK = 100;
    public static final int INIT_NO_APP_INFO = 110;
    public static final int BILL_NOT_PAID = 401;
    public static final int BILL_NO_PAYCODE = 402;
    private static Purchase instance;
    private String appId;
    private String appKey;

    protected Purchase() {
    }

    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(appId == null || appKey == null ? INIT_NO_APP_INFO : INIT_OK);
    }

    public String order(Context context, String payCode, int count, String tradeId, boolean needInput,
            OnPurchaseListener listener) {
        listener.onBillingFinish(payCode == null ? BILL_NO_PAYCODE : BILL_NOT_PAID, null);
        return null;
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "init ok";
            case INIT_NO_APP_INFO:
                return "init failed: no app id or key";
            case BILL_NOT_PAID:
                return "not paid: billing stand-in";
            case BILL_NO_PAYCODE:
                return "order failed: no pay code";
            default:
                return "code " + code;
        }
    }
}
