// Stand-in for UMeng push's vendor channel register MeizuRegister (not served by the registry): the
// vendor push service is not there, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public final class MeizuRegister {

    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
