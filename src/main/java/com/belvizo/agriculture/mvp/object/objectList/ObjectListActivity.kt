/*
 * Lists the objects under one farm work, whose id arrives as the FARM_WORK_ID extra and is -1 when
 * absent. Each resume asks the presenter for that id's list, and getObjectListSuc replaces the
 * contents of the shared list and redraws the adapter. A row's delete callback opens a confirm
 * dialog, and only a confirm calls delObject; its success triggers a fresh load instead of
 * removing the row locally. The title bar's add button opens AddObjectActivity with the same id,
 * and pausing calls unSubscribe on the presenter.
 */
package com.belvizo.agriculture.mvp.`object`.objectList

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.ObjectListRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ObjectListDataBean
import com.belvizo.agriculture.mvp.`object`.addObject.AddObjectActivity

class ObjectListActivity : BaseActivity(), ObjectListContract.View {

    /**
     * Null until setPresenter is called; every call goes through ?., so while it is null, loads
     * and deletes are silently skipped.
     */
    private var presenter: ObjectListContract.Presenter? = null
    /**
     * The adapter is built around this exact instance, so updates must clear and refill it;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var objectList = ArrayList<ObjectListDataBean.Data>()
    /**
     * The row callback passes the tapped item; the dialog message is formatted with its code,
     * while the delete request uses its id.
     */
    private val objectListAdapter = ObjectListRecyclerViewAdapter(this, objectList) { data ->
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.tips_delete_object, data.code))
            .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                dialog.dismiss()
                presenter?.delObject(data.id)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_object_list
    }

    override fun initData() {
        ObjectListPresenter(this, this)
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.object_list)

        findViewById<Button>(R.id.text_right).apply {
            visibility = View.VISIBLE
            text = getString(R.string.add)
        }.setOnClickListener {
            startActivity(
                Intent(this, AddObjectActivity::class.java)
                    .putExtra("FARM_WORK_ID", intent.getIntExtra("FARM_WORK_ID", -1))
            )
        }

        findViewById<RecyclerView>(R.id.recycler_view_object_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_object_list).adapter = objectListAdapter
    }

    override fun onResume() {
        super.onResume()
        // Reloads on return from AddObjectActivity so added objects show.
        presenter?.getObjectList(intent.getIntExtra("FARM_WORK_ID", -1))
    }

    override fun onPause() {
        super.onPause()
        presenter?.unSubscribe()
    }

    override fun getObjectListSuc(objectList: List<ObjectListDataBean.Data>) {
        this.objectList.clear()
        this.objectList.addAll(objectList)
        objectListAdapter.notifyDataSetChanged()
    }

    override fun delObjectSuc() {
        presenter?.getObjectList(intent.getIntExtra("FARM_WORK_ID", -1))
    }

    override fun setPresenter(presenter: ObjectListContract.Presenter?) {
        this.presenter = presenter
    }

    override fun getPresenter(): ObjectListContract.Presenter? {
        return presenter
    }

    override fun error(obj: Any) {
        Toast.makeText(this, obj.toString(), Toast.LENGTH_SHORT).show()
    }
}
