// Stand-in for UMeng push's tag result type (not served by the registry).
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
    }
}
