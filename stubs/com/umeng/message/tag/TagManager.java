// Stand-in for UMeng push's tag manager (not served by the registry): no push service is reached,
// so adding tags reports failure.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void addTags(TCallBack callback, String... tags) {
        if (callback != null) {
            callback.onMessage(false, null);
        }
    }
}
