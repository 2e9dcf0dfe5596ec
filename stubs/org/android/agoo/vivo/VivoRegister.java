// Stand-in for UMeng push's vendor channel register VivoRegister (not served by the registry): the
// vendor push service is not there, so registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public final class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
    }
}
