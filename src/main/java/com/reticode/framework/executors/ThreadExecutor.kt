package com.reticode.framework.executors

/**
 * Runs interactors off the main thread.
 */
interface ThreadExecutor {
    /**
     * Starts the runnable off the calling thread; JobExecutor queues it in its pool.
     */
    fun execute(runnable: Runnable)
}
