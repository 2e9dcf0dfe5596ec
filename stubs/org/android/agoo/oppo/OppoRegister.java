// Stand-in for UMeng push's vendor channel register OppoRegister (not served by the registry): the
// vendor push service is not there, so registering does nothing.
package org.android.agoo.oppo;

import android.content.Context;

public final class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
    }
}
