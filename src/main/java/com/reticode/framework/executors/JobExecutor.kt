/*
 * Runs submitted runnables on one process-wide pool of three threads, reached through getInstance;
 * past three, further runnables wait in the pool's queue.
 */
package com.reticode.framework.executors

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared pool of background threads for interactors.
 */
class JobExecutor private constructor() : ThreadExecutor {

    private val executor: ExecutorService = Executors.newFixedThreadPool(3)

    override fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        private val instance = JobExecutor()

        @JvmStatic
        fun getInstance(): JobExecutor = instance
    }
}
