// Stand-in for UMeng push's vendor channel register HonorRegister (not served by the registry): the
// vendor push service is not there, so registering does nothing.
package org.android.agoo.honor;

import android.content.Context;

public final class HonorRegister {

    private HonorRegister() {
    }

    public static void register(Context context) {
    }
}
