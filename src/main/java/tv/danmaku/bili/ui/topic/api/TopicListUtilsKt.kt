/*
 * Reports whether a topic list holds three or fewer topics, so an empty list gives true and a null
 * list gives false.
 */
package tv.danmaku.bili.ui.topic.api

fun BiliTopicList.hasFewTopics(): Boolean {
    return topics != null && topics.size <= 3
}
