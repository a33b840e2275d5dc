// Stand-in for the Cocos2d-x engine, which is not rebuilt here: instead of calling the Lua global function,
// it writes the call to the Android log, as PayCall(F||1), so that a run or a test reads what Lua would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "LuaBridge";

    public static void callLuaGlobalFunctionWithString(String function, String value) {
        Log.i(TAG, function + "(" + value + ")");
    }
}
