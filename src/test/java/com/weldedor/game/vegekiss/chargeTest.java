/*
 * Checks how charge.pay turns an order's outcome into the single chargePayResult the game
 * receives. An unpaid order gives ret 2, a TestPurchase ending with 104 gives ret 0, and an order
 * that throws gives ret 1. Each pay case clears the static progress dialog, builds a fresh
 * activity, optionally replaces vegekiss.purchase and reads the one log entry that
 * Launch.awaitResults collects. The remaining tests check that payByMM orders nothing without an
 * activity and that both pay-code tables accept the same item/money pairs.
 */
package com.weldedor.game.vegekiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class chargeTest {
    /** A Purchase that the tests alone use: ends each order with the given code, or throws. */
    private static class TestPurchase extends Purchase {
        /**
         * Null makes order throw instead of calling back; otherwise this code goes to
         * onBillingFinish with no extras.
         */
        final Integer code;
        /**
         * Counts order calls, so a test can prove that none was made.
         */
        int orders;

        TestPurchase(Integer code) {
            this.code = code;
        }

        @Override
        public String order(Context context, String payCode, int count, String tradeId, boolean needInput,
                OnPurchaseListener listener) {
            orders++;
            if (code == null) {
                throw new IllegalStateException("order failed");
            }
            // The listener runs before order returns, so the result is already reported when
            // charge gets control back.
            listener.onBillingFinish(code, null);
            return tradeId;
        }
    }

    /** Pays as the game's native code does and returns what reached Cocos2dxHelper. */
    private static String pay(Purchase purchase) throws InterruptedException {
        // The app keeps its progress dialog in a static field, which outlives each test's activity.
        ReflectionHelpers.setStaticField(vegekiss.class, "mProgressDialog", null);
        Robolectric.buildActivity(vegekiss.class).setup();
        // Null leaves the Purchase that the activity was set up with; the unpaid test expects that
        // one to end the order unpaid.
        if (purchase != null) {
            vegekiss.purchase = purchase;
        }
        // Item type 1 with money 2 is a pair both pay-code tables know, mapping to 0001 and
        // YOUR_MM_PAYCODE_01.
        charge.pay(1, 2);
        // Robolectric clears the log between tests, so zero earlier results is the baseline and
        // exactly one must arrive.
        List<ShadowLog.LogItem> results = Launch.awaitResults(0);
        assertEquals(1, results.size());
        return results.get(0).msg;
    }

    @Test
    public void unpaidOrderReachesGameAsFail() throws InterruptedException {
        assertEquals("chargePayResult ret = 2; msg = fail", pay(null));
    }

    @Test
    public void paidOrderReachesGameAsSuccess() throws InterruptedException {
        // 104 counts as paid here, as 102 and 104 both do in vegekissTest.
        assertEquals("chargePayResult ret = 0; msg = success", pay(new TestPurchase(104)));
    }

    @Test
    public void orderThatThrowsReachesGameAsOne() throws InterruptedException {
        assertEquals("chargePayResult ret = 1; msg = fail", pay(new TestPurchase(null)));
    }

    @Test
    public void beforeOnCreateNothingIsOrdered() {
        // With no activity set, payByMM returns -1 before ordering or reporting anything.
        vegekiss.setsActivity(null);
        TestPurchase purchase = new TestPurchase(102);
        vegekiss.purchase = purchase;
        assertEquals(-1, new charge().payByMM(1, 2));
        assertEquals(0, purchase.orders);
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxHelper").isEmpty());
    }

    @Test
    public void payCodeTablesMapTheSamePairs() {
        charge c = new charge();
        // Pairs are itemType, money; the tables number some items differently, e.g. 2:2 is
        // YOUR_MM_PAYCODE_02 but 0003.
        int[][] pairs = {{1, 2}, {1, 4}, {1, 6}, {2, 2}, {3, 2}};
        String[] mm = {"YOUR_MM_PAYCODE_01", "YOUR_MM_PAYCODE_04", "YOUR_MM_PAYCODE_05", "YOUR_MM_PAYCODE_02",
                "YOUR_MM_PAYCODE_03"};
        String[] codes = {"0001", "0004", "0005", "0003", "0002"};
        for (int i = 0; i < pairs.length; i++) {
            assertEquals(mm[i], c.getMMPayCode(pairs[i][0], pairs[i][1]));
            assertEquals(codes[i], c.getPayCode(pairs[i][0], pairs[i][1]));
        }
        // A pair outside the tables gives null from either lookup.
        assertNull(c.getMMPayCode(2, 4));
        assertNull(c.getPayCode(3, 6));
    }
}
