/*
 * Failure callback shared by interactor callbacks; onError carries no details.
 */
package com.reticode.framework.interactors.interfaces

interface BaseCallbacks {
    fun onError()
}
