/*
 * Carries an integer event code matched against the companion's code constants.
 */
package com.taltenia.GongMing.Beans

/** The simple message. */
data class SimpleMessage(val code: Int) {
  companion object {
    val Code_CMDChanged = 1
    val Code_YanTagListChangedEvent = 2 /** 当自定义的YanTag标签发生更改时使用*/
  }
}
