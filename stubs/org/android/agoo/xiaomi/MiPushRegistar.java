// Stand-in for UMeng push's vendor channel register MiPushRegistar (not served by the registry): the
// vendor push service is not there, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
