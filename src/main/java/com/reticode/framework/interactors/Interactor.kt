package com.reticode.framework.interactors

/**
 * A use case that a ThreadExecutor runs off the main thread.
 */
interface Interactor : Runnable
