// Stand-in for the Cocos2d-x engine, which is not rebuilt here: a plain Activity, the game's host.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
