/*
 * Loads a tenant's members over the network on an IO thread and delivers them on the main thread.
 * It keeps a local copy, so name searches filter in memory and make no further requests. Each
 * subscription goes into a CompositeDisposable that unSubscribe clears. Search works only on
 * members that have already loaded, so it returns an empty list until the first successful
 * response.
 */
package com.belvizo.agriculture.mvp.members_list

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.MembersListDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MembersListPresenter constructor(
    private var membersListView: MembersListContract.View,
    private var context: Context
): MembersListContract.Presenter {

    private val compositeDisposable = CompositeDisposable()
    private var membersList = ArrayList<MembersListDataBean.Data>()
    private var searchList = ArrayList<MembersListDataBean.Data>()
    init {
        membersListView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun getMembersList(tenantId: Int) {
        val disposable = ServiceCreator.create()
            .getMembersList(tenantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    membersListView.error(context.getString(R.string.please_check_the_network))
                }, // 无网络
                onNext = {
                    if (it.code == 0) {
                        // This appends to whatever earlier calls loaded and does not replace it.
                        membersList.addAll(it.data)
                        membersListView.getMembersListSuc(membersList)
                    } else {
                        // A non-zero code shows the server's msg. Transport failures take the
                        // onError path instead.
                        membersListView.error(it.msg)
                    }
                }
            )

        compositeDisposable.add(disposable)
    }

    override fun search(name: String) {

        // The same buffer is reused on every call, and the view copies its contents.
        searchList.clear()
        for (member in membersList) {
            // The match is a case-sensitive substring test. For example, the query "ab" matches
            // "Cabe" but not "Abe".
            if (member.realName.contains(name)) {
                searchList.add(member)
            }
        }
        membersListView.searchSuc(searchList)
    }
}
