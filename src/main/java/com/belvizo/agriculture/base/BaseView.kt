package com.belvizo.agriculture.base

 interface BaseView<T> {
    fun error(string:Any)
    fun getPresenter():T?
    fun setPresenter(presenter: T?)
}
