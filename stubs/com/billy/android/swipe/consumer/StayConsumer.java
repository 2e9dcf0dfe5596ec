// Stand-in for SmartSwipe's StayConsumer (not served by the registry): the content stays in place
// while swiped; only the opened swipe is reported.
package com.billy.android.swipe.consumer;

import com.billy.android.swipe.SwipeConsumer;

public class StayConsumer extends SwipeConsumer {
}
