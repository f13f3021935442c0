/*
 * Callback pair fired when a press starts and when it ends.
 */
package com.belvizo.agriculture.view

interface ITouchCallback {
    fun onTouch()

    fun onCancel()
}
