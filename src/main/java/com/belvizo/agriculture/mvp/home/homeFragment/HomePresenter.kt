/*
 * Runs the home screen's network requests with RxJava. Each request runs on the IO scheduler and
 * delivers its result on the main thread. Every subscription goes into one shared
 * CompositeDisposable, which unSubscribe clears. A response with code 0 goes to the matching view
 * callback, any other code sends its message to view.error, and a failed connection sends a
 * network-error string. A successful root-node fetch chains straight into fetching that root's
 * children.
 */
package com.belvizo.agriculture.mvp.home.homeFragment

import android.content.Context
import android.widget.Toast
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class HomePresenter(private var homeView: HomeContract.View, private var context: Context): HomeContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        // Registers itself with the view during construction, so creating the presenter is enough
        // to wire the two together.
        homeView.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear disposes pending requests but leaves the container usable, so later calls can
        // still add new subscriptions.
        compositeDisposable.clear()
    }

    override fun getAreaRootNode(tenantId: Int) {
        //获取区域树的根节点
        compositeDisposable.add(ServiceCreator.create().getAreaRootNode(tenantId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                //连接失败
                homeView.error(context.getString( R.string.please_check_the_network))
            },
            onNext = {
                //请求返回
                if(it.code == 0){
                    homeView.getAreaRootNodeSuc(it)
                    // Uses the root's areaId for a second request, so one successful root response
                    // always leads to a child-node request.
                    getAreaChildNode(it.data.areaId)
                }else homeView.error(it.msg)
            }
        ))
    }

    override fun getAreaChildNode(areaId: Int) {
        //获取区域树的子节点
        compositeDisposable.add(ServiceCreator.create().getAreaChildNodes(areaId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                //连接失败
                homeView.error(context.getString( R.string.please_check_the_network))
            },
            onNext = {
                //请求返回
                if(it.code == 0){
                    homeView.getAreaChildNodeSuc(it.data)
                }else homeView.error(it.msg)
            }
        ))
    }

    override fun checkUpdate(versionCode: Int) {
        //检查更新
        compositeDisposable.add(ServiceCreator.create().checkUpdate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                //连接失败
                homeView.error(context.getString( R.string.please_check_the_network))
            },
            onNext = {
                //请求返回
                if(it != null && it.code == 0){
                    // Only a strictly higher server version reaches the view. For example, server
                    // 12 against installed 11 prompts an update, while 11 against 11 shows the
                    // up-to-date toast.
                    if(it.data.versionCode > versionCode){
                        println("需要更新")
                        homeView.checkUpdateSuc(it.data)
                    }else{
                        Toast.makeText(context, context.getString(R.string.is_the_newest_version), Toast.LENGTH_SHORT).show()
                    }
                }else homeView.error(it.msg)
            }
        ))
    }

}
