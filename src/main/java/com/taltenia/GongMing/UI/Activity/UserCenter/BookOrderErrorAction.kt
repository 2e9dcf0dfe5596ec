/*
 * An error callback that ignores its exception and message entirely.
 */
package com.taltenia.GongMing.UI.Activity.UserCenter

import java.io.IOException

internal val BookOrderErrorAction = { _: IOException?, _: String -> }
