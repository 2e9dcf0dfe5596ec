// Stand-in for UMeng SMS's check-code listener (not served by the registry).
package com.umeng.sms.listener;

public interface UMSMSCheckListener {

    void checkCodeSuccess(String result);

    void checkCodeFailed(int code, String errstring);
}
