/*
 * Success callback for the ix request sent by OvResponseHandler; it ignores the body.
 */
package com.taltenia.GongMing.Beans

import okhttp3.ResponseBody

val OvRequestSuccess = fun(body: ResponseBody?) {
}
