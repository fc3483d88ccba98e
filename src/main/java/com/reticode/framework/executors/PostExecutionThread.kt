package com.reticode.framework.executors

/**
 * Thread that interactors hand their results to, usually the UI thread.
 */
interface PostExecutionThread {
    /**
     * Hands the runnable to the result thread to run there, not in the caller.
     */
    fun post(runnable: Runnable)
}
