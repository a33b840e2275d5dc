/*
 * Runs GooglePayClass by hand with no assertions, buying each product listed in the gid system
 * property and showing on standard output what reaches Lua.
 */
package elneTix;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's part: its activity creates GooglePayClass and buys each product in -Dgid (comma-separated). */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    @Test
    public void buy() {
        ShadowLog.stream = System.out;
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        GooglePayClass pay = new GooglePayClass(activity);
        // -Dgid=a,b buys a, then b; with no property, only gold_60 is bought.
        for (String gid : System.getProperty("gid", "gold_60").split(",")) {
            pay.StartGooglePay(gid);
        }
    }
}
