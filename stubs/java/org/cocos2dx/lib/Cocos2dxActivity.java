// Stand-in for the Cocos2d-x engine's activity: a plain support FragmentActivity. The engine and its
// renderer are not part of this tree.
package org.cocos2dx.lib;

import android.support.v4.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    private String mPackageName;

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
