package bramenix.kyle.library_third.task

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Runs [NormalTask]s on one shared background looper (the async working loop) or on the main
 * looper, at once or after a delay in milliseconds.
 */
class TaskDispatcher private constructor() {

    private val workingThread = HandlerThread("YYAsyncWorkingLoop").apply { start() }
    private val asyncHandler = Handler(workingThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addToAsyncWorkingLoop(task: NormalTask) {
        asyncHandler.post(task)
    }

    fun addToAsyncWorkingLoop(task: NormalTask, delay: Long) {
        asyncHandler.postDelayed(task, delay)
    }

    fun addToMainLooper(task: NormalTask) {
        mainHandler.post(task)
    }

    fun addToMainLooper(task: NormalTask, delay: Long) {
        mainHandler.postDelayed(task, delay)
    }

    companion object {
        private val instance by lazy { TaskDispatcher() }

        @JvmStatic
        fun getSharedInstance(): TaskDispatcher = instance
    }
}
