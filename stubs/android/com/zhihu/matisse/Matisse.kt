// Stand-in for Matisse (com.zhihu.matisse): collects the picker options and opens MatisseActivity for a result.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.ui.MatisseActivity

class Matisse private constructor(private val activity: Activity) {
    private val options = MatisseActivity.Options()

    fun choose(mimeTypes: Set<MimeType>) = apply { options.mimeTypes = mimeTypes }

    fun countable(countable: Boolean) = apply { options.countable = countable }

    fun maxSelectable(maxSelectable: Int) = apply { options.maxSelectable = maxSelectable }

    fun capture(enable: Boolean) = apply { options.capture = enable }

    fun captureStrategy(strategy: CaptureStrategy) = apply { options.captureStrategy = strategy }

    fun restrictOrientation(orientation: Int) = apply { options.orientation = orientation }

    fun thumbnailScale(scale: Float) = apply { options.thumbnailScale = scale }

    fun imageEngine(engine: ImageEngine) = apply { options.imageEngine = engine }

    fun forResult(requestCode: Int) {
        MatisseActivity.options = options
        activity.startActivityForResult(Intent(activity, MatisseActivity::class.java), requestCode)
    }

    companion object {
        fun from(activity: Activity) = Matisse(activity)

        fun obtainPathResult(data: Intent?): List<String> =
            data?.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_PATHS) ?: emptyList()
    }
}
