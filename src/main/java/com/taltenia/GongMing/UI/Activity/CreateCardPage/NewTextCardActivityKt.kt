/*
 * Integer fragment types matched against NewTextCardActivityConfig.fragmentType.
 */
@file:JvmName("NewTextCardActivityKt")

package com.taltenia.GongMing.UI.Activity.CreateCardPage

val NewTextCardActType_NewCard = 0
val NewTextCardActType_NewTopic = 1
val NewTextCardActType_NewTopicComment = 2
