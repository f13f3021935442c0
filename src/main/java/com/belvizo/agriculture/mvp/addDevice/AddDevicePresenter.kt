/*
 * Checks that a name was entered, then calls ServiceCreator.create() on the io scheduler and
 * delivers the result on the Android main thread. Each subscription goes into one
 * CompositeDisposable, so unSubscribe cancels every pending request at once. A response code of 0
 * calls the view's matching success callback, and any other code shows the response msg. A stream
 * error shows a network message instead.
 */
package com.belvizo.agriculture.mvp.addDevice

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AddDevicePresenter(
    private var addDeviceView: AddDeviceContract.View,
    private var context: Context
) : AddDeviceContract.Presenter {

    /**
     * Shared by both request methods. clear() disposes the held subscriptions but keeps the
     * container usable, so requests made after the view resumes are still tracked.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        addDeviceView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun bandTenantDev(defDesc: String, serialNo: String, tenantId: Int) {
        // isEmpty checks only the length, so a name of just spaces passes and is sent. An empty
        // name stops here before any network call.
        if (defDesc.isEmpty()) {
            addDeviceView.error(context.getString(R.string.please_enter))
            return
        }
        // subscribeOn moves the request off the caller's thread, and observeOn ensures the view
        // callbacks run on the main thread where dialogs can be shown.
        compositeDisposable.add(
            ServiceCreator.create().bandTenantDev(defDesc, serialNo, tenantId).subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    addDeviceView.error(context.getString(R.string.please_check_the_network))
                },
                onNext = {
                    if (it.code == 0) {
                        addDeviceView.bandTenantDevSuc()
                    } else {
                        addDeviceView.error(it.msg)
                    }
                }
            )
        )
    }

    override fun bindingVideoTenant(
        deviceName: String,
        vdopwd: String,
        tenantId: Int,
        vediosn: String,
        vfcode: String
    ) {
        if (deviceName.isEmpty()) {
            addDeviceView.error(context.getString(R.string.please_enter))
            return
        }
        // With a password the map carries five keys. Otherwise the vdopwd key is left out entirely
        // rather than sent empty. tenantId is turned to text because the map is String to String,
        // so a missing tenant goes out as "-1".
        if (vdopwd.isNotEmpty()) {
            compositeDisposable.add(
                ServiceCreator.create().bindingVideoTenant(
                    mapOf(
                        "deviceName" to deviceName,
                        "vdopwd" to vdopwd,
                        "tenantId" to tenantId.toString(),
                        "vediosn" to vediosn,
                        "vfcode" to vfcode
                    )
                ).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        addDeviceView.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            addDeviceView.bindingVideoTenantSuc()
                        } else {
                            addDeviceView.error(it.msg)
                        }
                    }
                )
            )
        } else {
            compositeDisposable.add(
                ServiceCreator.create().bindingVideoTenant(
                    mapOf(
                        "deviceName" to deviceName,
                        "tenantId" to tenantId.toString(),
                        "vediosn" to vediosn,
                        "vfcode" to vfcode
                    )
                ).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        addDeviceView.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            addDeviceView.bindingVideoTenantSuc()
                        } else {
                            addDeviceView.error(it.msg)
                        }
                    }
                )
            )
        }
    }
}
