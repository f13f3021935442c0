/*
 * Validates and submits a new farm record as one multipart upload, then reports to the bound view.
 * addFarmRecord first rejects a missing type or unit, then turns each image path into a file part
 * and the scalar fields into a string map, and sends both together. Code 0 goes to success, other
 * codes go to view.error, and stream errors become a network message.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FarmRecordCreatePresenter(private var view:FarmRecordCreateContract.View,private var context: Context) :
    FarmRecordCreateContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun addFarmRecord(
        creatorId: Int,
        farmRecordTypeIds: String,
        farmWorkId: Int,
        imgList: MutableList<String>,
        idTenant: Int,
        remark: String,
        target: String
    ) {
        // Both checks run before any request is built, so an empty type string or an unset unit
        // returns without touching the network.
        if (farmRecordTypeIds.isEmpty()) {
            view.error(context.getString(R.string.please_choose_task_type))
            return
        }

        // A farmWorkId of -1 is treated as no unit selected.
        if (farmWorkId == -1) {
            view.error(context.getString(R.string.please_select_unit))
            return
        }

        val parts = mutableListOf<MultipartBody.Part>()
        for (filePath in imgList) {
            val file = File(filePath)
            // OkHttp reads the file when the body is written, not here; every part shares the form
            // name "file", and an empty imgList sends no file parts.
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            val part =
                MultipartBody.Part.createFormData("file", file.name, requestFile)
            parts.add(part)
        }

        //-----------------------------------通过hashMap将参数传入-----------------------------------
        val data = HashMap<String, String>()
        data["creatorId"] = creatorId.toString()
        data["farmRecordTypeIds"] = farmRecordTypeIds
        data["farmWorkId"] = farmWorkId.toString()
        data["idTenant"] = idTenant.toString()
        // An empty remark or target is left out of the map entirely rather than sent as an empty
        // value.
        if (remark.isNotEmpty())
            data["remark"] = remark
        if (target.isNotEmpty())
            data["target"] = target


        compositeDisposable.add(
            ServiceCreator.create().addFarmRecord(data, parts).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { response ->
                    if (response.code == 0) {
                        view.addFarmRecordSuc()
                    } else {
                        view.error(response.msg)
                    }
                }, onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                })
        )
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }
}
