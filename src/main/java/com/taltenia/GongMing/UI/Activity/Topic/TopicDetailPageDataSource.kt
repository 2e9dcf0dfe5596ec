/*
 * Wraps one replaceable BaseTextCard, compared and copied as a data class.
 */
package com.taltenia.GongMing.UI.Activity.Topic

import com.taltenia.GongMing.Beans.BaseTextCard

data class TopicDetailPageDataSource(var topicCard: BaseTextCard)
