package com.taltenia.GongMing.Beans

import kotlin.math.absoluteValue

/**
 * 卡片分类（文字、语录、歌词、电影、诗…）：新建卡片时可选的分类标签，以及按分类 id 取名称。
 * 分类表取自 CMD_YanTag（[{tagid, tagname, tagtype}, …]），没有下发时用内置的一份。
 */
class TextCategoryManager private constructor() {

    /**
     * Offered in order on the new-card page; the first one is the default category.
     */
    var newTextCardTags: ArrayList<YanTag>? = null

    init {
        reloadYanTagsData()
    }

    /**
     * Re-reads the categories after the CMD values changed.
     */
    @Synchronized
    fun reloadYanTagsData() {
        val tags = ArrayList<YanTag>()
        val cmdTags = CMDManager.getSharedInstance().arrayValueForCMD(CMDManager.CMD_YanTag, null)
        cmdTags?.forEach {
            if (it is Map<*, *>) {
                val tag = YanTag(it)
                if (!tag.tagname.isNullOrEmpty()) {
                    tags.add(tag)
                }
            }
        }
        if (tags.isEmpty()) {
            tags.add(YanTag(0F, "文字", YanTag.TagType_Public))
            tags.add(YanTag(1F, "语录", YanTag.TagType_Public))
            tags.add(YanTag(2F, "歌词", YanTag.TagType_Public))
            tags.add(YanTag(3F, "电影", YanTag.TagType_Public))
            tags.add(YanTag(1000F, "诗", YanTag.TagType_Public))
        }
        newTextCardTags = tags
    }

    /**
     * The name of the category whose id is within 0.01 of categoryId, or null.
     */
    fun getCategoryNameById(categoryId: Float): String? {
        newTextCardTags?.forEach {
            if ((it.tagid - categoryId).absoluteValue < 0.01) {
                return it.tagname
            }
        }
        return null
    }

    companion object {
        private var sharedInstance: TextCategoryManager? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(): TextCategoryManager {
            if (sharedInstance == null) {
                sharedInstance = TextCategoryManager()
            }
            return sharedInstance!!
        }

        /**
         * Drops the loaded table; the next getSharedInstance() reads it again.
         */
        @JvmStatic
        @Synchronized
        fun clearData() {
            sharedInstance = null
        }
    }
}
