/*
 * Starts in-app purchases for the native game and reports each outcome back to it. A purchase
 * enters through the static pay method, which runs a new charge instance on a new thread. payByMM
 * reads the activity and Purchase object that vegekiss stores, maps the item type and price to a
 * pay code, and places an order. The order's billing callback forwards a result code and message
 * through onPayResult to Cocos2dxHelper.chargePayResult: 0 means success, 2 a billing failure, and
 * 1 an exception thrown while starting the order.
 */
package com.weldedor.game.vegekiss;

import android.app.Activity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxHelper;

public class charge {
    private static final int CHARGE_ITEMTYPE_GOLD = 1;
    private static final int CHARGE_ITEMTYPE_LIFE = 2;
    private static final int CHARGE_ITEMTYPE_STEP = 3;
    private static final int PAY_CANCEL = -3;
    private static final int PAY_FAILED = -1;
    private static final int PAY_NETWORK = -2;
    private static final int PAY_SUCCESS = 1;
    private static Map payResult = null;
    private static int flagPaying = 0;
    private static long countFlg = 0;
    private String payCode = null;

    /**
     * Builds a 15-character order id from the month-to-second timestamp (10 digits) followed by a
     * random int; for example 0315142530 plus 123456789 gives 031514253012345.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String strKey = format.format(date);
        Random r = new Random();
        String out_trade_no = strKey + r.nextInt();
        return out_trade_no.substring(0, 15);
    }

    /**
     * Entry point for the native side; the order is started off the caller's thread, and any
     * exception thrown while starting it is reported back as result code 1.
     */
    public static void pay(final int iItemType, final int iMoney) {
        Log.e("Pavo", "iItemType = " + iItemType + "; iMoney = " + iMoney + ";");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new charge().payForTest(iItemType, iMoney);
                } catch (Exception e) {
                    charge.onPayResult(1, "fail");
                }
            }
        }).start();
    }

    public void payForTest(int iItemType, int iMoney) {
        payByMM(iItemType, iMoney);
    }

    /**
     * Maps item type and price to the pay code passed to the order: gold has codes for prices 2, 4
     * and 6, life and step only for price 2, and any other pair yields null.
     */
    public String getMMPayCode(int iItemType, int iMoney) {
        String str = null;
        switch (iItemType) {
            case CHARGE_ITEMTYPE_GOLD:
                switch (iMoney) {
                    case 2:
                        str = "YOUR_MM_PAYCODE_01";
                        break;
                    case 4:
                        str = "YOUR_MM_PAYCODE_04";
                        break;
                    case 6:
                        str = "YOUR_MM_PAYCODE_05";
                        break;
                }
                break;
            case CHARGE_ITEMTYPE_LIFE:
                switch (iMoney) {
                    case 2:
                        str = "YOUR_MM_PAYCODE_02";
                        break;
                }
                break;
            case CHARGE_ITEMTYPE_STEP:
                switch (iMoney) {
                    case 2:
                        str = "YOUR_MM_PAYCODE_03";
                        break;
                }
                break;
        }
        return str;
    }

    /**
     * Places a single-unit order only when vegekiss has already stored both the activity and the
     * Purchase object, which happens in its onCreate; otherwise nothing is ordered and -1 is
     * returned. The purchase outcome arrives later through onBillingFinish, not through this
     * return value.
     */
    public int payByMM(int iItemType, int iMoney) {
        Activity sActivity = vegekiss.getsActivity();
        Purchase sPurchase = vegekiss.getPurchase();
        if (sActivity != null && sPurchase != null) {
            Log.d("王小明charge", "函数被调用￥￥￥￥");
            String orderID = getOutTradeNo();
            String payCode = getMMPayCode(iItemType, iMoney);
            String tradeid = sPurchase.order(sActivity, payCode, 1, orderID, false, new OnPurchaseListener() {
                @Override
                public void onAfterApply() {
                }

                @Override
                public void onAfterDownload() {
                }

                @Override
                public void onBeforeApply() {
                }

                @Override
                public void onBeforeDownload() {
                }

                @Override
                public void onBillingFinish(int code, HashMap arg1) {
                    Log.d("王小明charge", "billing finish, status code = " + code);
                    // 102 and 104 are reported as success
                    if (code == 102 || code == 104) {
                        charge.onPayResult(0, "success");
                    } else {
                        // Every other status code is reported to the game as result code 2.
                        charge.onPayResult(2, "fail");
                    }
                }

                @Override
                public void onInitFinish(int arg0) {
                }

                @Override
                public void onQueryFinish(int arg0, HashMap arg1) {
                }

                @Override
                public void onUnsubscribeFinish(int arg0) {
                }
            });
            Log.v("王小明", "本次生成的交易ID为" + tradeid);
            if (flagPaying == 1) {
                Log.v("王小明", "pay215行返回true");
                return 1;
            } else if (flagPaying == 2) {
                Log.v("王小明", "pay220行返回false");
                return -1;
            }
        }
        return -1;
    }

    public int payByWpay(int iItemType, int iMoney) {
        return -1;
    }

    /**
     * Uses the same item-type and price table as getMMPayCode but yields four-digit codes;
     * unmatched pairs return null.
     */
    public String getPayCode(int iItemType, int iMoney) {
        String str = null;
        switch (iItemType) {
            case CHARGE_ITEMTYPE_GOLD:
                switch (iMoney) {
                    case 2:
                        str = "0001";
                        break;
                    case 4:
                        str = "0004";
                        break;
                    case 6:
                        str = "0005";
                        break;
                }
                break;
            case CHARGE_ITEMTYPE_LIFE:
                switch (iMoney) {
                    case 2:
                        str = "0003";
                        break;
                }
                break;
            case CHARGE_ITEMTYPE_STEP:
                switch (iMoney) {
                    case 2:
                        str = "0002";
                        break;
                }
                break;
        }
        return str;
    }

    /**
     * Single path for results to the game engine, used both by the billing callback and by the
     * exception path in pay.
     */
    public static void onPayResult(int ret, String msg) {
        Cocos2dxHelper.chargePayResult(ret, msg);
    }
}
