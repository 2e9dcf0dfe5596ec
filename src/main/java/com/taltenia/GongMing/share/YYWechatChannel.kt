/*
 * Two constants with no fields; Friend has ordinal 0, FriendCircle 1.
 */
package com.taltenia.GongMing.share

/**
 * 微信分享渠道：好友会话或朋友圈
 */
enum class YYWechatChannel {
    Friend,
    FriendCircle
}
