package com.taltenia.GongMing.Beans

/** This class is just a sample */
data class SampleMessage(val info: String?)
