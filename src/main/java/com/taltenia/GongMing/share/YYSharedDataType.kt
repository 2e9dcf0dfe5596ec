/*
 * Two constants with no fields; WebPage has ordinal 0, Image ordinal 1.
 */
package com.taltenia.GongMing.share

/**
 * 分享内容的类型：网页链接或图片
 */
enum class YYSharedDataType {
    WebPage,
    Image
}
