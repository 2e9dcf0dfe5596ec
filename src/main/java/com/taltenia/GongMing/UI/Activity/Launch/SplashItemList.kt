/*
 * Wraps the splashlist parsed from a pull response; the no-argument constructor starts it empty.
 */
package com.taltenia.GongMing.UI.Activity.Launch

data class SplashItemList(var splashlist : ArrayList<SplashItem>) {
    constructor() : this(ArrayList())
}
