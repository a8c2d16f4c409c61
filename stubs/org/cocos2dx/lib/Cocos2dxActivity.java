/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is a host program and is not
 * rebuilt here). It is a plain Activity with only the members AppActivity uses; it renders nothing
 * and loads no game library.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private boolean mEnableVirtualButton = true;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Stored but never read; in cocos2d-x, false hides the navigation bar.
     */
    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
