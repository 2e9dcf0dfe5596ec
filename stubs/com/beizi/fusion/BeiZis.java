// Stand-in for the BeiZi ad SDK's entry (not served by the registry): no ad service is reached.
package com.beizi.fusion;

import android.content.Context;

public final class BeiZis {

    private BeiZis() {
    }

    public static void init(Context context, String appId) {
    }

    public static void setSupportPersonalized(boolean support) {
    }
}
