/*
 * Shows a production-plan list for one area, filtered by a status code that the tabs pick, using a
 * presenter that fetches the list and calls back into this activity. Every fetch sends the stored
 * USER_ID, the current planStatus and the AREA_ID extra. Results replace the contents of the list
 * the adapter was built on. A fetch runs on each resume and on each tab selection, so the list
 * follows the active tab after returning from the create screen.
 */
package com.belvizo.agriculture.mvp.production.productionPlan.planList

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.PlanRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ProductionPlanListDataBean
import com.belvizo.agriculture.mvp.production.productionPlan.planDetail.ProductionPlanDetailActivity

class ProductionPlanListActivity : BaseActivity(), ProductionPlanListContract.View {

    /**
     * Assigned in initData and again through setPresenter, which the presenter's constructor
     * calls; while it is still null, the safe calls below skip fetching.
     */
    private var presenter: ProductionPlanListContract.Presenter? = null

    /**
     * The adapter is built with this same list object, so results are copied into it in place
     * rather than assigned as a new list.
     */
    private var planList = ArrayList<ProductionPlanListDataBean.Data>()
    private var planRecyclerViewAdapter = PlanRecyclerViewAdapter(planList, this)

    /**
     * Status code sent with each fetch; it starts at 1 to match tab 0, and the tabs map position 0
     * to 1, 1 to 3 and 2 to 2, so the code order differs from the tab order.
     */
    private var planStatus = 1

    override fun initData() {

        presenter = ProductionPlanListPresenter(this, this)

    }

    override fun onResume() {
        super.onResume()
        val sharedPreferences = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE)

        // -1 is used when no user id has been stored, and it is sent to the request unchanged.
        val userId = sharedPreferences.getInt("USER_ID", -1)

        // Refetching here, with whatever planStatus the last tab set, reloads the list each time
        // the screen comes back to the front, for example after the create screen closes.
        presenter?.getPlanList(userId, planStatus, intent.getIntExtra("AREA_ID", -1))

    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.plan_of_production)

        findViewById<Button>(R.id.text_right).visibility = View.VISIBLE
        findViewById<Button>(R.id.text_right).text = getString(R.string.create)
        // Opens the detail screen with PLAN_DETAIL_TYPE 0 and forwards this screen's AREA_ID,
        // which defaults to -1 when the extra is absent.
        findViewById<Button>(R.id.text_right).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(
                    Intent(this@ProductionPlanListActivity, ProductionPlanDetailActivity::class.java)
                        .putExtra("PLAN_DETAIL_TYPE", 0)
                        .putExtra("AREA_ID", intent.getIntExtra("AREA_ID", -1))
            )


            }
        })

        findViewById<TabLayout>(R.id.tab_layout_production_plan).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each branch sets planStatus before fetching, so the next onResume reload keeps
                // the same filter; reselecting the current tab calls the empty onTabReselected, so
                // it does not refetch.
                when(tab.position){
                    0->{
                        //点击切换tab 重新获取方案
                        planStatus = 1

                        presenter?.getPlanList(
                            getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE)
                                .getInt("USER_ID", -1), planStatus, intent.getIntExtra("AREA_ID", -1))
                    }

                    1->{
                        //点击切换tab 重新获取方案
                        planStatus = 3

                        presenter?.getPlanList(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE)
                                .getInt("USER_ID", -1), planStatus, intent.getIntExtra("AREA_ID", -1))
                    }

                    2->{
                        //点击切换tab 重新获取方案
                        planStatus = 2

                        presenter?.getPlanList(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE)
                                .getInt("USER_ID", -1), planStatus, intent.getIntExtra("AREA_ID", -1))
                    }

                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        findViewById<RecyclerView>(R.id.recycler_view_plan).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_plan).adapter = planRecyclerViewAdapter

    }

    override fun getPlanListSuc(planList: MutableList<ProductionPlanListDataBean.Data>) {
        // Clearing and refilling keeps the adapter's list instance; notifyDataSetChanged then
        // redraws every row, and an empty result leaves the list empty.
        this.planList.clear()
        this.planList.addAll(planList)
        planRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun getPresenter(): ProductionPlanListContract.Presenter? {
        return this.presenter
    }

    override fun setPresenter(presenter: ProductionPlanListContract.Presenter?) {
        this.presenter = presenter
    }

    override fun error(obj: Any) {
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_production_plan_list
    }

}
