package com.taltenia.GongMing.App

/**
 * 进程内的全局开关与临时状态，不做持久化，进程重启后回到默认值。
 */
object AppConst {
    // 服务器不可用时为 true：隐藏点赞、菜单等依赖服务器的操作，启动后进入导出本地数据模式
    var YanServerIsBroken = false

    // 绑定手机号流程中正在验证的手机号
    var phone: String? = null

    // 本次进程内是否已显示过详情页的左右滑动提示
    var hasShowDetailSlideHint = false

    // 个性化推荐设置改变后，发现页需要刷新一次
    var NeedRefreshExploreAfterPersonalizedChange = false

    // 上一次发布图文时选择的“私密”状态，新建图文时沿用
    var lastTimePriv = false

    // 开屏广告只预加载一次
    var hasPreloadAD = false
}
