/*
 * Hosts the Cocos2d-x game and sets up the in-app purchase SDK that charge relies on. onCreate
 * stores the activity and the Purchase singleton in static fields, registers an IAPListener and
 * shows a progress dialog. When the SDK reports that initialization has finished, the listener
 * posts a message to IAPHandler, which dismisses that dialog on the thread that created the
 * handler. Billing, query and unsubscribe callbacks build a readable result string, print it and
 * dismiss the dialog themselves. All shared state is static, so it refers to the activity whose
 * onCreate ran last.
 */
package com.weldedor.game.vegekiss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class vegekiss extends Cocos2dxActivity {
    private static final String LEASE_PAYCODE = "00000000000000";
    private static final String PAYCODE = "Paycode";
    private static final String PRODUCTNUM = "ProductNUM";
    private static final int PRODUCT_NUM = 1;
    private static IAPListener mListener;
    private static String mPaycode;
    public static Purchase purchase;
    /**
     * Set in onCreate before any SDK call; showProgressDialog, showDialog and charge.payByMM all
     * read it, so they depend on onCreate having run.
     */
    private static Activity sActivity = null;
    private static ProgressDialog sProgressDialog = null;
    private static IAPHandler iapHandler = null;
    /**
     * Created on the first show and then reused for every later show and dismiss.
     */
    private static ProgressDialog mProgressDialog = null;
    private static int mProductNum = 1;

    /**
     * Needs sActivity to be set, because the dialog is built on it the first time; calling again
     * while it is showing does nothing.
     */
    public static void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(sActivity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍候.....");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was created or it is already hidden, so several callbacks may each
     * call it.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public static Activity getsActivity() {
        return sActivity;
    }

    public static void setsActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * Returns null until onCreate has stored the SDK instance.
     */
    public static Purchase getPurchase() {
        if (purchase != null) {
            return purchase;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored first because the SDK init and the progress dialog both use
        // sActivity.
        setsActivity(this);
        // The handler is created on the thread running onCreate, so messages posted to it from SDK
        // callbacks are handled on that thread.
        iapHandler = new IAPHandler();
        mListener = new IAPListener(iapHandler);
        purchase = Purchase.getInstance();
        // A failure to set the app id and key is only printed; initialization is still attempted.
        try {
            purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            purchase.init(sActivity, mListener);
        } catch (Exception e) {
            e.printStackTrace();
            // If init throws, onCreate returns before the progress dialog is shown.
            return;
        }
        // Stays visible until IAPHandler receives INIT_FINISH or a later SDK callback dismisses
        // it.
        showProgressDialog();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 color buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    static {
        // Loads the native game library when the class is first initialized, before onCreate runs.
        System.loadLibrary("cocos2dcpp");
    }

    public class PayConfig {
        public static final String mm_appid = "YOUR_MM_APP_ID";
        public static final String mm_appkey = "YOUR_MM_APP_KEY";
    }

    /**
     * Receives SDK callbacks; only onInitFinish goes through the handler, while the others log,
     * print and close the dialog themselves.
     */
    static class IAPListener implements OnPurchaseListener {
        private final String TAG = "IAPListener王小明";
        private IAPHandler iapHandler;

        public IAPListener(IAPHandler customerHandler) {
            this.iapHandler = customerHandler;
        }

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
            Log.d(TAG, "billing finish, status code = " + code);
            String result = "订购结果：订购成功";
            this.iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
            if (code == 102 || code == 104) {
                if (arg1 != null) {
                    String leftday = (String) arg1.get("LeftDay");
                    if (leftday != null && leftday.trim().length() != 0) {
                        result = result + ",剩余时间 ： " + leftday;
                    }
                    String orderID = (String) arg1.get("OrderId");
                    if (orderID != null && orderID.trim().length() != 0) {
                        result = result + ",OrderID ： " + orderID;
                    }
                    String paycode = (String) arg1.get("Paycode");
                    if (paycode != null && paycode.trim().length() != 0) {
                        result = result + ",Paycode:" + paycode;
                    }
                    String tradeID = (String) arg1.get("TradeID");
                    if (tradeID != null && tradeID.trim().length() != 0) {
                        result = result + ",tradeID:" + tradeID;
                    }
                    String ordertype = (String) arg1.get("OrderType");
                    if (ordertype != null && ordertype.trim().length() != 0) {
                        result = result + ",ORDERTYPE:" + ordertype;
                    }
                    Log.d(TAG, "支付结果 " + result);
                }
            } else {
                result = "订购结果：" + Purchase.getReason(code);
                Log.d(TAG, "支付结果 " + result);
            }
            vegekiss.dismissProgressDialog();
            System.out.println(result);
        }

        @Override
        public void onInitFinish(int code) {
            Log.d(TAG, "Init finish, status code = " + code);
            // Wraps the SDK's reason text in an INIT_FINISH message so that the dialog is closed
            // on the handler's thread.
            Message message = this.iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
            String result = "初始化结果：" + Purchase.getReason(code);
            message.obj = result;
            message.sendToTarget();
        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {
            Log.d(TAG, "license finish, status code = " + code);
            String result = "查询成功,该商品已购买";
            this.iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
            // Code 101 means the item is already bought and adds the non-blank left day, order id
            // and pay code fields; other codes are described by Purchase.getReason.
            if (code == 101) {
                String leftday = (String) arg1.get("LeftDay");
                if (leftday != null && leftday.trim().length() != 0) {
                    result = result + ",剩余时间 ： " + leftday;
                }
                String orderID = (String) arg1.get("OrderId");
                if (orderID != null && orderID.trim().length() != 0) {
                    result = result + ",OrderID ： " + orderID;
                }
                String paycode = (String) arg1.get("Paycode");
                if (paycode != null && paycode.trim().length() != 0) {
                    result = result + ",Paycode:" + paycode;
                }
            } else {
                result = "查询结果：" + Purchase.getReason(code);
            }
            System.out.println(result);
            vegekiss.dismissProgressDialog();
        }

        @Override
        public void onUnsubscribeFinish(int code) {
            String result = "退订结果：" + Purchase.getReason(code);
            System.out.println(result);
            vegekiss.dismissProgressDialog();
        }
    }

    /**
     * The four what-codes identify SDK events; handleMessage acts only on INIT_FINISH and ignores
     * every other value.
     */
    static class IAPHandler extends Handler {
        public static final int BILL_FINISH = 10001;
        public static final int INIT_FINISH = 10000;
        public static final int QUERY_FINISH = 10002;
        public static final int UNSUB_FINISH = 10003;

        public IAPHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_FINISH:
                    initShow((String) msg.obj);
                    vegekiss.dismissProgressDialog();
                    return;
                default:
                    return;
            }
        }

        /**
         * Ignores the message text and only closes the progress dialog.
         */
        private void initShow(String msg) {
            vegekiss.dismissProgressDialog();
        }

        /**
         * Shows an alert with the app icon on the stored activity, using fixed text when msg is
         * null; the OK button only dismisses it.
         */
        public void showDialog(String title, String msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(vegekiss.sActivity);
            builder.setTitle(title);
            builder.setIcon(vegekiss.sActivity.getResources().getDrawable(R.drawable.icon));
            if (msg == null) {
                builder.setMessage("Undefined error");
            } else {
                builder.setMessage(msg);
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDlg = builder.create();
            alertDlg.show();
        }
    }
}
