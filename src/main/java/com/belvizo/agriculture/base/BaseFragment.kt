/*
 * Gives subclass fragments a fixed creation order: inflate the layout from getLayout, then
 * initData, then initView.
 */
package com.belvizo.agriculture.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * 封装所有的fragment
 */
abstract class BaseFragment : Fragment() {

    var rootView: View? = null

    abstract fun getLayout(): Int

    abstract fun initData()

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayout(), container, false)
        // Both calls run inside onCreateView, before the fragment's own view is set. They must
        // therefore reach views through rootView.
        initData()
        initView()
        return rootView
    }
}
