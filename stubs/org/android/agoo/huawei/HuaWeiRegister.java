// Stand-in for UMeng push's vendor channel register HuaWeiRegister (not served by the registry):
// the vendor push service is not there, so registering does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
