/*
 * Wraps Kotlin lambdas in a Runnable or NormalTask and hands them to a Handler or to the shared
 * TaskDispatcher, either on its async working loop or on the main looper, with an optional delay.
 * Each NormalTask wrapper calls the base doTask before running the lambda.
 */
package com.baidu.searchcraft.library.utils.taskdispatcher

import android.os.Handler
import bramenix.kyle.library_third.task.NormalTask
import bramenix.kyle.library_third.task.TaskDispatcher

fun runOnThisThread(handler: Handler, f: () -> Unit) {
    handler.post( object :Runnable {
        override fun run() {
            f()
        }
    } )
}

fun asyncDispatch(task: () -> Unit) {
    TaskDispatcher.getSharedInstance().addToAsyncWorkingLoop(object : NormalTask() {
        override fun doTask() {
            super.doTask()
            task()
        }
    })
}
/**
 * A null or zero delay uses the addToAsyncWorkingLoop overload without a delay. Any other value,
 * including a negative one, is passed on as the delay.
 */
fun asyncDispatchDelay(task: () -> Unit, delay:Long? = null) {
    if (delay == null || delay == 0L) {
        TaskDispatcher.getSharedInstance().addToAsyncWorkingLoop(object : NormalTask() {
            override fun doTask() {
                super.doTask()
                task()
            }
        })
    }else {
        TaskDispatcher.getSharedInstance().addToAsyncWorkingLoop(object : NormalTask() {
            override fun doTask() {
                super.doTask()
                task()
            }
        }, delay)
    }
}

fun asyncUI(task: () -> Unit) {
        TaskDispatcher.getSharedInstance().addToMainLooper(object : NormalTask() {
            override fun doTask() {
                super.doTask()
                task()
            }
        })
}

fun asyncUIDelay(task: () -> Unit, delay:Long? = null ) {
    // A null delay becomes 0, so this call always uses the delayed addToMainLooper overload.
    TaskDispatcher.getSharedInstance().addToMainLooper(object : NormalTask() {
        override fun doTask() {
            super.doTask()
            task()
        }
    } , delay ?: 0)
}
