/*
 * Keeps an in-memory stack of activities whose last element is treated as the top. It answers
 * queries for the top, the entry beneath it, and membership by class or by instance. Entries
 * change only through addActivity and removeActivity, so callers must pair those calls for the
 * stack to match what is open. finishAllActivityExceptOne asks activities to finish, but leaves
 * taking them off the stack to removeActivity.
 */
package com.taltenia.GongMing.common

import android.app.Activity
import java.util.ArrayList
import java.util.Stack

object YYActivityTaskManager {
    val activityStack: Stack<Activity>? = Stack()

    fun currentActivity(): Activity? {
        var currentActivity: Activity? = null
        if (activityStack == null || activityStack.size == 0) {
            return currentActivity
        }
        if (activityStack != null) {
            currentActivity = activityStack.lastElement()
        }
        return currentActivity
    }

    /**
     * With three entries the index is 1, the entry just under the top; fewer than two entries
     * yield null.
     */
    fun secondActivity(): Activity? {
        var secondActivity: Activity? = null
        if ((activityStack?.size ?: 0) <= 1) {
            return secondActivity
        }
        val index: Int = (activityStack?.size ?: 0) - 2
        if (index >= 0) {
            if (activityStack != null) {
                secondActivity = activityStack.get(index)
            }
        }

        return secondActivity
    }

    /**
     * Compares exact runtime classes, so a subclass of cls does not match, and an empty stack
     * gives false.
     */
    fun checkTopActivityClass(cls: Class<*>): Boolean {
        if (activityStack == null) {
            return false
        }
        val topActivity: Activity? = YYActivityTaskManager.currentActivity()
        return topActivity?.javaClass == cls
    }

    fun isContains(cls: Class<*>): Boolean {
        if (activityStack == null) {
            return false
        }
        for (activity in (activityStack ?: return false)) {
            if (activity.javaClass.equals(cls)) {
                return true
            }
        }
        return false
    }

    fun isContains(activity1: Activity?): Boolean {
        if (activityStack == null || activity1 == null) {
            return false
        }
        for (existActivity in activityStack) {
            if (existActivity == activity1) {
                return true
            }
        }
        return false
    }

    fun addActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (activityStack != null) {
            activityStack.add(activity)
        }
    }

    fun removeActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (activityStack != null) {
            activityStack.remove(activity)
        }
    }

    fun finishAllActivityExceptOne(activityJump: Activity?) {
        if (activityStack == null || activityJump == null) {
            return
        }
        // Targets are gathered into a separate list first, so that finishing them, which may lead
        // to removeActivity, does not change the stack during the loop.
        val removeArray: MutableList<Activity> = ArrayList()
        for (activity in activityStack) {
            if (activity != activityJump) {
                removeArray.add(activity)
            }
        }

        for (activity in removeArray) {
            activity.finish()
        }
    }

    /**
     * After reversing, currentActivity returns what was the bottom entry.
     */
    fun reverseActivitys() {
        if (activityStack != null) {
            activityStack.reverse()
        }
    }
}
