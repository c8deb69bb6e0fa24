/*
 * Checks the vegekiss activity's startup and its IAPHandler and IAPListener, which show billing
 * results to the user. setUp clears the static progress dialog and builds a fresh activity before
 * every test. listen shows the progress dialog, captures System.out while one listener callback
 * runs, checks that the callback dismissed the dialog and returns the printed summary. The tests
 * compare that text for billing, query and unsubscribe codes, with extras built as key/value maps.
 */
package com.weldedor.game.vegekiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class vegekissTest {
    private vegekiss activity;

    @Before
    public void setUp() {
        // The app keeps its progress dialog in a static field, which outlives each test's activity.
        ReflectionHelpers.setStaticField(vegekiss.class, "mProgressDialog", null);
        activity = Robolectric.buildActivity(vegekiss.class).setup().get();
    }

    @Test
    public void startSetsUpGameAndDismissesProgressOnInit() {
        // setup lets the main looper run, so the init result has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertSame(activity, vegekiss.getsActivity());
        assertNotNull(vegekiss.getPurchase());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Cocos2dxActivity shown here sets the GL view itself as content, so it is child 0 of
        // the content frame.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The progress dialog shown at startup must already be dismissed by the handled init
        // result.
        assertFalse(progress.isShowing());
    }

    @Test
    public void showDialogShowsTitleIconMessageAndOkDismisses() {
        vegekiss.IAPHandler handler = new vegekiss.IAPHandler();
        handler.showDialog("Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // The dialog must carry an icon drawable as well as title and message.
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        // The button's dismissal is posted to the main looper, so the looper is idled before
        // checking.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // A null message is shown as "Undefined error" rather than as an empty message.
        handler.showDialog("Title", null);
        assertEquals("Undefined error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Taken as a lambda, so each test states only which listener method to call and with what.
     */
    private interface Callback {
        void call(vegekiss.IAPListener listener);
    }

    /** Calls the listener as the SDK does, checks that it dismissed the progress dialog, returns what it printed. */
    private String listen(Callback callback) {
        // This newest dialog is the one the callback must dismiss, checked after it returns.
        vegekiss.showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer, and the finally restores System.out even
        // if the callback throws, so later tests print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            callback.call(new vegekiss.IAPListener(new vegekiss.IAPHandler()));
        } finally {
            System.setOut(out);
        }
        assertFalse(progress.isShowing());
        // Trimming drops the trailing newline of println.
        return printed.toString().trim();
    }

    private static HashMap<String, String> extras(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void billingSuccessSummarisesEachExtraUnderItsOwnCheck() {
        // With every extra given, each prints in a fixed order under its own label, e.g. LeftDay 3
        // after 剩余时间 and TradeID T1 as tradeID:T1.
        assertEquals("订购结果：订购成功,剩余时间 ： 3,OrderID ： O1,Paycode:P1,tradeID:T1,ORDERTYPE:1",
                listen(l -> l.onBillingFinish(102, extras("LeftDay", "3", "OrderId", "O1", "Paycode", "P1",
                        "TradeID", "T1", "OrderType", "1"))));
        // Each extra is checked on its own, so a lone TradeID or OrderType still prints, after
        // code 104 or 102 alike.
        assertEquals("订购结果：订购成功,tradeID:T1", listen(l -> l.onBillingFinish(104, extras("TradeID", "T1"))));
        assertEquals("订购结果：订购成功,ORDERTYPE:1", listen(l -> l.onBillingFinish(102, extras("OrderType", "1"))));
        // Null extras print only the success text.
        assertEquals("订购结果：订购成功", listen(l -> l.onBillingFinish(102, null)));
    }

    @Test
    public void billingFailureGivesReason() {
        // A failing billing code prints the reason that Purchase.getReason gives for it, after the
        // result label.
        assertEquals("订购结果：" + Purchase.getReason(401), listen(l -> l.onBillingFinish(401, null)));
    }

    @Test
    public void queryAndUnsubscribeReport() {
        // Query code 101 prints the bought message and the given extras; another code, such as
        // 110, prints its reason instead.
        assertEquals("查询成功,该商品已购买,剩余时间 ： 5,OrderID ： O2,Paycode:P2",
                listen(l -> l.onQueryFinish(101, extras("LeftDay", "5", "OrderId", "O2", "Paycode", "P2"))));
        assertEquals("查询结果：" + Purchase.getReason(110), listen(l -> l.onQueryFinish(110, null)));
        assertEquals("退订结果：" + Purchase.getReason(402), listen(l -> l.onUnsubscribeFinish(402)));
    }
}
