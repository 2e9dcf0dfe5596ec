// Stand-in for the GDT ad SDK's entry (not served by the registry): no ad service is reached.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {

    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
