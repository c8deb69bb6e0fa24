package com.weldedor.game.vegekiss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(vegekiss.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String pair : System.getProperty("pay", "").trim().split("\\s+")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] itemMoney = pair.split(":");
            int results = ShadowLog.getLogsForTag("Cocos2dxHelper").size();
            charge.pay(Integer.parseInt(itemMoney[0]), Integer.parseInt(itemMoney[1]));
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Cocos2dxHelper").size() == results; i++) {
                Thread.sleep(10);
            }
        }
    }
}
