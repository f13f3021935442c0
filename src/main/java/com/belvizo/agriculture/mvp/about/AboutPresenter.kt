/*
 * Checks the server for the latest app version and reports the result to the About view. The view
 * passes its installed versionCode. A strictly higher server versionCode goes to checkUpdateSuc;
 * otherwise a toast says the app is current. A non-zero response code goes to error with the
 * server's msg, and a request failure goes to error with a network message. Requests are held in a
 * CompositeDisposable that unSubscribe clears.
 */
package com.belvizo.agriculture.mvp.about

import android.content.Context
import android.widget.Toast
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AboutPresenter(
    private var aboutView: AboutContract.View,
    private var context: Context
) : AboutContract.Presenter {

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // Registers with the view so that it can call checkUpdate and unSubscribe.
        aboutView.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear, unlike dispose, leaves the container usable, so checks made after the screen
        // resumes still run.
        compositeDisposable.clear()
    }

    override fun checkUpdate(versionCode: Int) {
        // Each call adds a new request, so repeated clicks run as separate checks.
        compositeDisposable.add(ServiceCreator.create()
            .checkUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    if (it != null && it.code == 0) {
                        //服务器版本号更高时需要更新
                        if (it.data.versionCode > versionCode) {
                            println("需要更新")
                            // Strictly greater only: with installed 12, a server value of 12 gives
                            // the toast, and 13 gives the update callback.
                            aboutView.checkUpdateSuc(it.data)
                        }else{
                            Toast.makeText(context, context.getString(R.string.is_the_newest_version), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        //获取失败
                        aboutView.error(it.msg)
                    }
                },
                onError = {
                    aboutView.error(context.getString(R.string.please_check_the_network))
                }
            )
        )
    }
}
