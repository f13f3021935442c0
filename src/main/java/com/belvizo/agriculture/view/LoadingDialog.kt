/*
 * Shows a cancelable loading dialog built from a layout resource, with a transparent window
 * background.
 */
package com.belvizo.agriculture.view

import android.app.Dialog
import android.content.Context
import com.belvizo.agriculture.R

class LoadingDialog constructor(private var context: Context) {

    private lateinit var loadingDialog: Dialog

    fun showDialog() {
        loadingDialog = Dialog(context)
        loadingDialog.setCancelable(true)
        // The transparent background below removes the default dialog frame behind this layout.
        loadingDialog.setContentView(R.layout.base_loading_layout)
        loadingDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        loadingDialog.show()
    }

    /**
     * Call only after showDialog; otherwise the lateinit field is unset and accessing it throws.
     */
    fun dismissDialog(){
        loadingDialog.dismiss()
    }
}
