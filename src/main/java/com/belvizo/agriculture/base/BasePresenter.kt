/*
 * Contract for presenters that release their subscriptions through unSubscribe.
 */
package com.belvizo.agriculture.base

 interface BasePresenter {
    fun unSubscribe()
}
