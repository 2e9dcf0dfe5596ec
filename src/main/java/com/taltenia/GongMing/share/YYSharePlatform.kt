/*
 * Constants only, with no fields; ordinals follow declaration order, starting with Wechat at 0.
 */
package com.taltenia.GongMing.share

/**
 * 分享目标平台：微信好友、朋友圈、微博、存入相册
 */
enum class YYSharePlatform {
    Wechat,
    WechatCircle,
    Weibo,
    PhotoAlbum
}
