// Stand-in for UMeng push's message (not served by the registry): the custom key-value extras of
// a push.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public Map<String, String> extra;
}
