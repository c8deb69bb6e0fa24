/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper. In the game chargePayResult hands the pay
 * result to the native side; here it logs it under the tag "Cocos2dxHelper".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    public static void chargePayResult(int ret, String msg) {
        Log.i("Cocos2dxHelper", "chargePayResult ret = " + ret + "; msg = " + msg);
    }
}
