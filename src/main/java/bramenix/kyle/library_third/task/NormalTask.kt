package bramenix.kyle.library_third.task

/**
 * A unit of work for [TaskDispatcher]; subclasses override [doTask] and may call super first.
 */
open class NormalTask : Runnable {

    open fun doTask() {
    }

    override fun run() {
        doTask()
    }
}
