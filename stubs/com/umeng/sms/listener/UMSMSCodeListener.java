// Stand-in for UMeng SMS's send-code listener (not served by the registry).
package com.umeng.sms.listener;

public interface UMSMSCodeListener {

    void getCodeSuccess(String result);

    void getCodeFailed(int errcode, String errstring);
}
