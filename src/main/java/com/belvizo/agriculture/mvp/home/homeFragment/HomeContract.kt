/*
 * Defines how the home screen and its presenter talk: the presenter requests area-tree nodes and
 * update info, and the view receives only successful results.
 */
package com.belvizo.agriculture.mvp.home.homeFragment

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.AreaChildNodeDataBean
import com.belvizo.agriculture.data.model.AreaRootNodeDataBean
import com.belvizo.agriculture.data.model.UpdateDataBean

interface HomeContract {
    interface View: BaseView<Presenter>{

        /**
         * Called for a root response with code 0; the presenter then requests that root's
         * children.
         */
        fun getAreaRootNodeSuc(areaRootNodeDataBean: AreaRootNodeDataBean)
        fun getAreaChildNodeSuc(areaNodeList: List<AreaChildNodeDataBean.Data>)
        fun checkUpdateSuc(updateDataBean: UpdateDataBean.Data)
    }

    interface Presenter: BasePresenter{
        fun getAreaRootNode(tenantId: Int)
        fun getAreaChildNode(areaId: Int)
        fun checkUpdate(versionCode: Int)
    }
}
