/*
 * Contract for views that report errors and hold a presenter of type T.
 */
package com.belvizo.agriculture.base

 interface BaseView<T> {
    fun error(obj:Any)
    fun getPresenter():T?
    fun setPresenter(presenter: T?)
}
