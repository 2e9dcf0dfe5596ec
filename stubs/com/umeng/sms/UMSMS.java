// Stand-in for UMeng's SMS verification SDK (not served by the registry): no SMS service is
// reached, so sending a code and checking one both report failure to their listeners.
package com.umeng.sms;

import android.content.Context;

import com.umeng.sms.listener.UMSMSCheckListener;
import com.umeng.sms.listener.UMSMSCodeListener;

public final class UMSMS {

    private static final int ERR_NO_SERVICE = -1;
    private static final String MSG_NO_SERVICE = "短信验证服务不可用";

    private UMSMS() {
    }

    public static void setSMSSDKInfo(Context context, String appInfo) {
    }

    public static void getVerificationCode(String phone, String templateId, UMSMSCodeListener listener) {
        if (listener != null) {
            listener.getCodeFailed(ERR_NO_SERVICE, MSG_NO_SERVICE);
        }
    }

    public static void commitVerificationCode(String phone, String code, UMSMSCheckListener listener) {
        if (listener != null) {
            listener.checkCodeFailed(ERR_NO_SERVICE, MSG_NO_SERVICE);
        }
    }
}
