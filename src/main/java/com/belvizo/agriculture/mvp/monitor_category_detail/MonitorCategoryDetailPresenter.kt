/*
 * Fetches node values by category, and node value logs for charts, from the network service. Each
 * request runs on the io scheduler and delivers its result on the main thread. Every subscription
 * goes into one CompositeDisposable, which unSubscribe clears. getChartDataFromMap saves the
 * selected row ids in ids, and getChartDataByDate reuses them with another date, so the map call
 * must come first. A response with code 0 goes to the view's success callback, any other code
 * shows its msg, and a stream error shows a fixed string resource.
 */
package com.belvizo.agriculture.mvp.monitor_category_detail

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.AiRtNodeValueLogDataBean
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.TreeMap

class MonitorCategoryDetailPresenter(
    private var view: MonitorCategoryDetailContract.View,
    private var context: Context
) :
    MonitorCategoryDetailContract.Presenter {

    /**
     * clear disposes the current requests but leaves the container usable, so the presenter can
     * start new requests after unSubscribe.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Ids of the selected rows, each followed by a comma, for example "12,15,". It is empty when
     * nothing is selected.
     */
    private var ids: String = ""

    init {
        // The presenter registers itself with its view as soon as it is constructed.
        this.view.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun getNodeValueByCategory(oriCategory: Int, tenantId: Int, areaId: Int) {
        val observable =
            ServiceCreator.create()
                .getNodeValueByCategory(oriCategory, tenantId, areaId)
                .subscribeOn(
                    Schedulers.io()
                ).observeOn(
                    AndroidSchedulers.mainThread()
                )

        compositeDisposable.add(observable.subscribeBy(
            onError = {
                view.error(context.getString(R.string.failed_to_get_verify_code))
            },
            onNext = { bean: NodeValueByCategoryDataBean ->
                if (bean.code == 0) {
                    view.getNodeValueByCategorySuc(bean.data)
                } else {
                    view.error(bean.msg)
                }
            }
        ))

    }

    override fun getChartDataFromMap(
        checkedMap: TreeMap<Int, Boolean>,
        list: List<NodeValueByCategoryDataBean.Data>
    ) {
        val selectList = arrayListOf<NodeValueByCategoryDataBean.Data>()
        // Reset first so that rows from an earlier selection are not carried into the new one.
        ids = ""
        // TreeMap iterates its keys in ascending order, so ids and selectList follow row order.
        // Every key present counts as selected, whatever its Boolean value.
        checkedMap.iterator().forEach {
            ids += "${list[it.key].idRtNodeValue},"
            selectList.add(list[it.key])
        }
        // The date is read from the activity, so context must be a MonitorCategoryDetailActivity
        // or the cast throws. An empty map makes no request, but the view still receives the empty
        // selection.
        if (ids.isNotEmpty()) {
            // drop the trailing comma from the id list
            val observable =
                ServiceCreator.create()
                    .getAiRtNodeValueLog(
                        (context as MonitorCategoryDetailActivity).dateString,
                        ids.take(ids.length - 1)
                    )
                    .subscribeOn(
                        Schedulers.io()
                    ).observeOn(
                        AndroidSchedulers.mainThread()
                    )

            compositeDisposable.add(observable.subscribeBy(
                onError = {
                    view.error(context.getString(R.string.failed_to_get_verify_code))
                },
                onNext = { bean: AiRtNodeValueLogDataBean ->
                    if (bean.code == 0) {
                        view.getChartDataSuc(bean.data)
                    } else {
                        view.error(bean.msg)
                    }
                }
            ))
        }

        // Runs right away, before the chart request returns, so the view updates its selection
        // before the chart data arrives.
        view.selectMultiButton(selectList)
    }

    override fun getChartDataByDate(dateString: String) {
        // take trims the trailing comma, so "12,15," is sent as "12,15".
        if (ids.isNotEmpty()) {
            val observable =
                ServiceCreator.create()
                    .getAiRtNodeValueLog(dateString, ids.take(ids.length - 1))
                    .subscribeOn(
                        Schedulers.io()
                    ).observeOn(
                        AndroidSchedulers.mainThread()
                    )

            compositeDisposable.add(observable.subscribeBy(
                onError = {
                    view.error(context.getString(R.string.failed_to_get_verify_code))
                },
                onNext = { bean: AiRtNodeValueLogDataBean ->
                    if (bean.code == 0) {
                        view.getChartDataSuc(bean.data)
                    } else {
                        view.error(bean.msg)
                    }
                }
            ))
        }

    }

}
