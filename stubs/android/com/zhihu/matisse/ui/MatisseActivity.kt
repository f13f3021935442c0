// Stand-in for Matisse's picker screen (com.zhihu.matisse): lists the pictures in Pictures and DCIM, lets the user tick some or take one.
package com.zhihu.matisse.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File

class MatisseActivity : Activity() {
    class Options {
        var mimeTypes: Set<MimeType> = MimeType.ofAll()
        var countable = false
        var maxSelectable = 1
        var capture = false
        var captureStrategy: CaptureStrategy? = null
        var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        var thumbnailScale = 0.5f
        var imageEngine: ImageEngine? = null
    }

    private val images = ArrayList<File>()
    private val selected = ArrayList<String>()
    private var capturePath: String? = null
    private lateinit var adapter: BaseAdapter
    private lateinit var confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = options.orientation
        savedInstanceState?.getStringArrayList(KEY_SELECTED)?.let { selected.addAll(it) }
        capturePath = savedInstanceState?.getString(KEY_CAPTURE)
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))
        images.sortByDescending { it.lastModified() }

        val cellSize = resources.displayMetrics.widthPixels / COLUMNS
        val placeholder = ColorDrawable(Color.LTGRAY)
        adapter = object : BaseAdapter() {
            override fun getCount() = images.size

            override fun getItem(position: Int) = images[position]

            override fun getItemId(position: Int) = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val cell = convertView as FrameLayout? ?: FrameLayout(this@MatisseActivity).apply {
                    layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize)
                    addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                    addView(TextView(context).apply {
                        gravity = Gravity.CENTER
                        setTextColor(Color.WHITE)
                        setBackgroundColor(0xCC2196F3.toInt())
                    }, FrameLayout.LayoutParams(cellSize / 4, cellSize / 4, Gravity.TOP or Gravity.END))
                }
                val file = images[position]
                val image = cell.getChildAt(0) as ImageView
                val resize = (cellSize * options.thumbnailScale).toInt()
                val engine = options.imageEngine
                if (file.extension.equals("gif", true)) {
                    engine?.loadGifThumbnail(this@MatisseActivity, resize, placeholder, image, Uri.fromFile(file))
                } else {
                    engine?.loadThumbnail(this@MatisseActivity, resize, placeholder, image, Uri.fromFile(file))
                }
                val index = selected.indexOf(file.path)
                val mark = cell.getChildAt(1) as TextView
                mark.visibility = if (index < 0) View.INVISIBLE else View.VISIBLE
                mark.text = if (options.countable) "${index + 1}" else "✓"
                return cell
            }
        }
        val grid = GridView(this).apply {
            numColumns = COLUMNS
            adapter = this@MatisseActivity.adapter
            setOnItemClickListener { _, _, position, _ -> toggle(images[position].path) }
        }
        val bar = LinearLayout(this).apply { gravity = Gravity.END }
        val strategy = options.captureStrategy
        if (options.capture && strategy != null) {
            bar.addView(Button(this).apply {
                text = "拍照"
                setOnClickListener { capture(strategy) }
            })
        }
        confirm = Button(this).apply { setOnClickListener { finishWith(selected) } }
        bar.addView(confirm)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        updateConfirm()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(KEY_SELECTED, selected)
        outState.putString(KEY_CAPTURE, capturePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = capturePath
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && path != null) finishWith(arrayListOf(path))
    }

    private fun collect(dir: File?) {
        dir?.listFiles()?.forEach { file ->
            if (file.name.startsWith(".")) return@forEach
            if (file.isDirectory) {
                collect(file)
            } else if (options.mimeTypes.any { file.extension.lowercase() in it.extensions }) {
                images.add(file)
            }
        }
    }

    private fun toggle(path: String) {
        if (!selected.remove(path)) {
            if (selected.size >= options.maxSelectable) {
                Toast.makeText(this, "最多只能选择${options.maxSelectable}张图", Toast.LENGTH_SHORT).show()
                return
            }
            selected.add(path)
        }
        adapter.notifyDataSetChanged()
        updateConfirm()
    }

    private fun updateConfirm() {
        confirm.text = "确定(${selected.size}/${options.maxSelectable})"
        confirm.isEnabled = selected.isNotEmpty()
    }

    private fun capture(strategy: CaptureStrategy) {
        val root = if (strategy.isPublic) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        }
        val file = File(File(root, strategy.directory).apply { mkdirs() }, "IMG_${System.currentTimeMillis()}.jpg")
        capturePath = file.path
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, strategy.authority, file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_CAPTURE)
    }

    private fun finishWith(paths: ArrayList<String>) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT_PATHS, paths))
        finish()
    }

    companion object {
        internal const val EXTRA_RESULT_PATHS = "extra_result_selection_path"
        private const val KEY_SELECTED = "selected"
        private const val KEY_CAPTURE = "capture_path"
        private const val COLUMNS = 3
        private const val REQUEST_CAPTURE = 1

        /** Set by Matisse.forResult: the engine cannot travel in an Intent. */
        internal var options = Options()
    }
}
