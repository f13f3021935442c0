/*
 * Shows the production units of one area in a list and refetches them from the presenter each time
 * the fragment resumes. It also opens the disease control, traceability, production plan and farm
 * record screens, and passes the area id to the last three as AREA_ID. initData creates the
 * adapter that initView attaches, so initData must run first. Until initData runs, the presenter
 * is null and onResume's reload is skipped. When a row's finish action is confirmed, the presenter
 * marks that farm work done, and its success callback reloads the list.
 */
package com.belvizo.agriculture.mvp.home.productionFragment

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.ProductionFragmentRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.ProductionFragmentDataBean
import com.belvizo.agriculture.mvp.DiseaseControlActivity
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordList.FarmRecordListActivity
import com.belvizo.agriculture.mvp.production.productionPlan.planList.ProductionPlanListActivity
import com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement.TraceabilityManagementActivity

class ProductionFragment : BaseFragment(), ProductionFragmentContract.View {

    private var presenter: ProductionFragmentContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: ProductionFragmentContract.Presenter?) { this.presenter = presenter }

    /**
     * This is the same instance handed to the adapter in initData. Results are copied into it
     * rather than replacing it.
     */
    private var list = ArrayList<ProductionFragmentDataBean.Data>()

    private lateinit var productionFragmentRecyclerViewAdapter: ProductionFragmentRecyclerViewAdapter

    /**
     * The area whose units are listed, which is -1 until set from outside. It is sent with every
     * list request and in each AREA_ID extra.
     */
    var areaId: Int = -1

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is fetched again whenever the fragment comes back into
        // view, for example after one of the activities started below finishes.
        presenter?.getProductionUnitList(areaId)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_production
    }

    override fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_production)?.run {
            layoutManager = LinearLayoutManager(this@ProductionFragment.context!!)
        }
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_production)?.run {
            // Reads the lateinit adapter, which throws if initData has not assigned it yet.
            adapter = productionFragmentRecyclerViewAdapter
        }
        rootView?.findViewById<AppCompatTextView>(R.id.text_disease_control)?.run {
            setOnClickListener {
                startActivity(Intent(this@ProductionFragment.context, DiseaseControlActivity::class.java))
            }
        }
        rootView?.findViewById<AppCompatTextView>(R.id.text_traceability_management)?.run {
            this.setOnClickListener {
                startActivity(
                    Intent(this@ProductionFragment.context, TraceabilityManagementActivity::class.java).putExtra(
                        "AREA_ID",
                        areaId
                    )
                )
            }
        }
        rootView?.findViewById<AppCompatTextView>(R.id.text_plan_of_production)?.run {
            this.setOnClickListener {
                startActivity(
                    Intent(this@ProductionFragment.context, ProductionPlanListActivity::class.java).putExtra(
                        "AREA_ID",
                        areaId
                    )
                )
            }
        }

        rootView?.findViewById<AppCompatTextView>(R.id.text_farm_record)?.run {
            this.setOnClickListener {
                startActivity(
                    Intent(this@ProductionFragment.context, FarmRecordListActivity::class.java).putExtra(
                        "AREA_ID",
                        areaId
                    )
                )
            }
        }
    }

    override fun initData() {
        productionFragmentRecyclerViewAdapter = ProductionFragmentRecyclerViewAdapter(context!!, list)
        presenter = ProductionFragmentPresenter(this, context!!)
        // Ask for confirmation before marking the farm work as done
        productionFragmentRecyclerViewAdapter.setOnFinishListener {
            // Here `it` is the farm work id from the adapter. Only the positive button sends it to
            // the presenter, while cancel just closes the dialog.
            AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.finish_production_title))
                .setMessage(getString(R.string.finish_production_content))
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                    presenter?.setFarmWorkDone(it)
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * The list is cleared and then refilled, so an empty reply leaves the list empty. The adapter
     * also receives the current areaId before it redraws.
     */
    override fun getProductionUnitListSuc(productionUnitList: List<ProductionFragmentDataBean.Data>) {
        list.clear()
        list.addAll(productionUnitList)
        productionFragmentRecyclerViewAdapter.areaId = areaId
        productionFragmentRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Refetches the whole list so the finished work shows its new state.
     */
    override fun setFarmWorkDoneSuc() {
        presenter?.getProductionUnitList(areaId)
    }

    /**
     * Both network failures and non-zero server codes arrive here with a message, and nothing is
     * shown for them.
     */
    override fun error(obj: Any) {

    }
}
