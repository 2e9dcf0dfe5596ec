package com.taltenia.GongMing.Beans

/**
 * 存储广场-标签数据 的实体模型
 */
data class SquareTagDataItem(var tags: ArrayList<YanTag>, var sindex: Int)
