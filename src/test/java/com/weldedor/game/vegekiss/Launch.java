/*
 * Runs the app once as a host would. It builds the vegekiss activity and drains the main looper so
 * the billing init result is handled. Then, for each whitespace-separated itemType:money pair in
 * the pay property, it calls charge.pay and waits for a new Cocos2dxHelper log entry. awaitResults
 * counts entries under that tag, so the count must be taken before each pay.
 */
package com.weldedor.game.vegekiss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part. Sets up the game activity, lets the billing init result be
 * handled, then pays each itemType:money pair of -Dpay as the game's native code does.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        // Sends Robolectric's log output to standard output, so each pay result is visible.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(vegekiss.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // An unset or blank property splits into one empty string, which the isEmpty check skips;
        // -Dpay="1:2 3:2" gives two pays.
        for (String pair : System.getProperty("pay", "").trim().split("\\s+")) {
            if (pair.isEmpty()) {
                continue;
            }
            // A pair without a colon throws ArrayIndexOutOfBoundsException below, and a non-number
            // throws NumberFormatException, either ending the run.
            String[] itemMoney = pair.split(":");
            // Taking the count before paying lets awaitResults tell this pay's result from earlier
            // ones.
            int results = ShadowLog.getLogsForTag("Cocos2dxHelper").size();
            charge.pay(Integer.parseInt(itemMoney[0]), Integer.parseInt(itemMoney[1]));
            awaitResults(results);
        }
    }

    /** Waits (bounded) until more than {@code before} pay results have reached Cocos2dxHelper; returns them all. */
    static List<ShadowLog.LogItem> awaitResults(int before) throws InterruptedException {
        List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("Cocos2dxHelper");
        // At most 500 polls 10 ms apart, about five seconds; on timeout it returns what it has
        // without failing, so callers must check the size.
        for (int i = 0; i < 500 && results.size() <= before; i++) {
            Thread.sleep(10);
            results = ShadowLog.getLogsForTag("Cocos2dxHelper");
        }
        return results;
    }
}
