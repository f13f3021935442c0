/*
 * Empty Fragment subclass with no layout, used for three main-screen tabs.
 */
package com.belvizo.agriculture.ui

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HomeFragment123 : androidx.fragment.app.Fragment()
