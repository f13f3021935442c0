/*
 * Downloads an app update through the system DownloadManager, shows its progress in a dialog, and
 * launches the package installer for the result. download() deletes any earlier agriculture.apk in
 * the public Downloads folder, enqueues a Wi-Fi-only request and keeps the returned id in
 * downloadId; showProgress() and installApk() both read that id, so they belong after download().
 * showProgress() polls the download on an io thread, pushes percentages to the dialog on the main
 * thread, and posts DownloadCompleteEvent once the status turns successful. installApk() checks
 * that the file carries this app's package name and signatures before handing its URI to the
 * installer.
 */
package com.belvizo.agriculture.util

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.widget.ContentLoadingProgressBar
import com.belvizo.agriculture.R
import com.belvizo.agriculture.event.DownloadCompleteEvent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.File

class UpdateAppUtil(private val context: Context) {
      //DownloadManager即下载管理器，是Android提供的专门用来处理下载的系统服务，其用来下载比较大的文件是非常好用的，它与普通下载不同，它是由系统提供专门用来执行下载的服务，
      // 使用这个服务来执行下载时，默认就会开启一个通知来展示下载进度，同时你可以暂停、继续和取消这个下载。
      // 由于系统默认帮我们做了很多事，因此使用DownloadManager来做下载可以使我们的代码变得非常精简。
      // 使用DownloadManager来执行下载前需要先创建一个Request对象，然后调用enqueue()方法把该下载请求加入到队列中，当下载任务被添加后，会返回一个long类型的id，凭借这个id,我们可以执行取消、停止下载以及获取下载进度等一系列操作
      // 如果需要查询下载进度，我们不能得到类似于 下载progress 之类的数值，而是通过curosr的方式，要得到一个cursor需要 我们先通过DownloadManager的静态内部类 Query先执行一下查询，返回一个Cursor，再通过Cursor根据字段获取查询到的数据。

      private var downloadManager: DownloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager //下载管理器
      /**
       * Holds -1 until download() stores the id from enqueue; showProgress, installApk and
       * queryDownloadedApk all filter on this value.
       */
      private var downloadId: Long = -1L
      private var progressDialog: Dialog = Dialog(context)    //显示下载进度条

      /**
       * The dialog is made non-cancelable and stretched to full screen width before its layout is
       * set; it stays hidden until showProgressDialog calls show().
       */
      init {
            progressDialog.setCancelable(false) //按返回键不能消失
            val dialogWindow = progressDialog.window
            val p = dialogWindow.attributes  // 获取对话框当前的参数值
            p.width = WindowManager.LayoutParams.MATCH_PARENT
            dialogWindow.attributes = p
            progressDialog.setContentView(R.layout.dialog_download_progress)
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            progressDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
      }

      /**
       * 开始下载
       * @param url 下载地址
       * @param title 通知标题设置
       * @param desc  通知内容
       * @return 返回下载id
       */
      fun download(url: String, title: String, desc: String): Long {
            // The fixed name must match the one installApk uses on Android N and later, which
            // rebuilds the path itself instead of asking DownloadManager for it.
            val fileName = "agriculture.apk"
            // Removing the earlier file first keeps that rebuilt path pointing at this download
            // rather than at a leftover one.
            deleteFile(fileName)
            val request = DownloadManager.Request(Uri.parse(url))
                  .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)   //仅允许wifi下载
                  .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)  //下载的通知栏是否显示
                  .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)   //设置下载文件存放的路径
                  .setTitle(title)  //通知标题设置
                  .setDescription(desc) //通知内容
                  .setMimeType("application/vnd.android.package-archive") //下载文件的类型
            // With only Wi-Fi allowed, the request stays queued while the device is on other
            // networks; the id returned here is the one every later query uses.
            downloadId = downloadManager.enqueue(request)
            return downloadId
      }


      /**
       * 清除旧的下载任务
       */
      fun clearCurrentTask(downloadId: Long) {
            // Works on the id passed in rather than the stored downloadId; an
            // IllegalArgumentException from remove() is printed and swallowed so the caller
            // carries on.
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            try {
                  downloadManager.remove(downloadId)
            } catch (e: IllegalArgumentException) {
                  e.printStackTrace()
            }
      }

      /**
       * 显示下载进度
       */
      @SuppressLint("CheckResult")
      fun showProgress() {
            // Polls on an io thread, emitting a percent each pass while a row exists. A failed or
            // removed download ends the polling without the completion event; a failure emits -1.
            Observable.create(ObservableOnSubscribe<Double> {
                  // downloaded separates a successful finish from a failure or a removed row,
                  // because only success posts the completion event after the loop.
                  var downing = true
                  var downloaded = false
                  while (downing) {
                        // Each pass runs a fresh query straight after the previous one, with no
                        // wait in between, until the row reports success or failure or disappears.
                        val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
                        if (cursor?.moveToFirst() == true) {
                              val downloadedBytes: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                              val fileTotalBytes: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                              val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                              // On success the loop ends after this pass, whose emission is 100.0
                              // when downloaded bytes equal the total, and that value closes the
                              // dialog.
                              if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    downing = false
                                    downloaded = true
                              }
                              val failed = status == DownloadManager.STATUS_FAILED
                              if (failed) downing = false
                              println("总进度$fileTotalBytes                                       当前进度：$downloadedBytes")
                              // Percent as a double, e.g. 2,500,000 of 10,000,000 bytes gives
                              // 25.0. Total size is -1 while unknown, and then none is emitted.
                              if (failed) it.onNext(-1.0)
                              else if (fileTotalBytes > 0) it.onNext((downloadedBytes.toDouble()) * 100 / fileTotalBytes)
                        } else {
                              // The task was removed
                              downing = false
                        }
                        cursor.close()
                  }
                  // Posted from the io thread once polling stops, and only when the last status
                  // seen was successful.
                  if (downloaded) EventBus.getDefault().post(DownloadCompleteEvent(downloadId))
            })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe {
                        // Negative (a failed download) removes the task and closes the dialog. 100
                        // closes it. Anything else updates and shows it.
                        if (it.toInt()<0){
                              // A failed task is also dropped from DownloadManager before the
                              // dialog closes.
                              downloadManager.remove(downloadId)
                              if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                              }
                        }else if (it.toInt() == 100){
                              if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                              }
                        }else{
                              // toInt() truncates, so 99.7 shows as 99%; the branch above treats
                              // any value from 100.0 up to below 101 as complete.
                              showProgressDialog(it.toInt())
                        }

                  }
      }

      /**
       * 显示下载进度对话框
       */
      private fun showProgressDialog(downloadProgress: Int) {
            //下载进度
            val sTxt = progressDialog.findViewById<AppCompatTextView>(R.id.text_download_progress)
            sTxt.text = "$downloadProgress%"
            //进度条
            val progressBar = progressDialog.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)
            progressBar.progress = downloadProgress
            // show() runs on every update; the first call makes the dialog appear and later ones
            // leave it showing.
            progressDialog.show()
      }

      /**
       * 下载完成后，调用安装程序
       */
      fun installApk() {
            val intent = Intent()
            // NEW_TASK is needed because the stored context may not be an Activity, and starting
            // an activity from a non-Activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            val downloadedUri: Uri
            when {
                  // Below Android M the installer gets DownloadManager's own URI for the id, after
                  // the file behind it has been located and checked.
                  Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                        val apkFile: File =
                              queryDownloadedApk() ?: return
                        // Each branch returns without launching anything when no successful
                        // download is found or the signature check fails.
                        if (!isSignedLikeInstalledApp(apkFile)) return
                        downloadedUri = downloadManager.getUriForDownloadedFile(
                              downloadId
                        )
                  }
                  // On M a plain file URI is still allowed; from N on, passing file URIs to
                  // another app throws FileUriExposedException, hence the FileProvider branch.
                  Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                        val apkFile: File =
                              queryDownloadedApk() ?: return
                        if (!isSignedLikeInstalledApp(apkFile)) return
                        downloadedUri = Uri.fromFile(apkFile)
                  }
                  else -> {
                        val apkFile = File(
                              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                              "agriculture.apk"
                        )
                        if (!isSignedLikeInstalledApp(apkFile)) return
                        // The authority must match a provider declared for this app that covers
                        // this path, or getUriForFile throws IllegalArgumentException.
                        downloadedUri = FileProvider.getUriForFile(context, "com.belvizo.agriculture.fileProvider", apkFile)
                        // These grants let the installer app open the content URI that
                        // FileProvider hands out.
                        intent.addFlags(
                              Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                  }
            }
            intent.setDataAndType(downloadedUri, "application/vnd.android.package-archive")
            context.startActivity(intent)
      }

      /**
       * 校验下载的apk与当前应用包名及签名一致
       */
      @Suppress("DEPRECATION")
      private fun isSignedLikeInstalledApp(apkFile: File): Boolean {
            val packageManager = context.packageManager
            // Reads the package name and signatures straight from the archive; null means the file
            // could not be parsed as a package.
            val archiveInfo = packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                  ?: return false
            // A different package name rejects the file before any signatures are compared.
            if (archiveInfo.packageName != context.packageName) return false
            val installedInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val expected = installedInfo.signatures ?: return false
            val actual = archiveInfo.signatures ?: return false
            if (expected.isEmpty() || actual.isEmpty()) return false
            // Signatures are compared as sets, so order does not matter but membership does:
            // installed {A, B} against archive {A} returns false.
            return expected.toSet() == actual.toSet()
      }

      private fun queryDownloadedApk(): File? {
            var targetApkFile: File? = null
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            // Only a row with this id that has finished successfully is returned, so a pending or
            // failed download leaves the result null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
            val cursor = downloadManager.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                  val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                  if (!TextUtils.isEmpty(uriString)) {
                        val uri = Uri.parse(uriString)
                        // COLUMN_LOCAL_URI holds a file URI string, and its path part becomes the
                        // File that is checked before install.
                        targetApkFile = File(uri.path)
                  }
            }
            cursor.close()
            return targetApkFile
      }


      /**
       * 删除旧apk
       */
      private fun deleteFile(filePath: String) {
            val fileTest = File(
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                  filePath
            )
            // Only a regular file is deleted; a directory with that name is left alone, and the
            // result of delete() is ignored.
            if (fileTest.isFile() && fileTest.exists()) {
                  fileTest.delete()
            }
      }
}
