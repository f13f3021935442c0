/*
 * Shows a list of objects fetched for a farm work, lets the user tick entries by tapping, by code
 * search or by barcode scan, and returns the ticked codes, ids and positions to the calling
 * screen. `initData` loads the network list into `objectList`, the full list, and
 * `searchObjectList`, the filtered list that the adapter displays. Data items are the same objects
 * in both lists, so a tick made through the filtered view is seen when the finish button walks
 * `objectList`. `toggleScan` swaps between the list and the camera view, and `isScaning` makes
 * back navigation close the scanner before leaving the screen.
 */
package com.belvizo.agriculture.mvp.production.selectList

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.SelectObjectRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ObjectListDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import com.belvizo.agriculture.util.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SelectObjectListActivity : BaseActivity() {

    var objectList = ArrayList<ObjectListDataBean.Data>()
    private var searchObjectList = ArrayList<ObjectListDataBean.Data>()
    /**
     * The adapter is bound to the filtered list, so search and scan results change what is shown
     * without touching `objectList`.
     */
    private var objectRecyclerViewAdapter: SelectObjectRecyclerViewAdapter = SelectObjectRecyclerViewAdapter(searchObjectList, this)
    /**
     * Positions in `objectList`, with the "all" entry at 0, so data items start at 1; the caller
     * sends the same positions back in through SELECT_OBJECT_LIST.
     */
    var checkList = ArrayList<Int>()
    var checkString: String = ""
    var checkId: String = ""
    private var isScaning = false
    private var hasObject = false

    override fun getContentViewId(): Int {
        return R.layout.activity_select_object_list
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // A denied camera permission is only logged; the scan button is still shown.
        RxPermissions(this)
                .request(android.Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (!granted) {
                        println("授权失败")
                    }
                }
        // With no FARM_WORK_ID extra, -1 is sent as the id.
        val observable = ServiceCreator.create()
                .getObjectList(intent.getIntExtra("FARM_WORK_ID", -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy(
                onError = {
                    Toast.makeText(context, R.string.please_check_the_network, Toast.LENGTH_SHORT).show()
                },
                onNext = { objectListDataBean ->
                    objectList.clear()
                    objectList.add(ObjectListDataBean.Data(getString(R.string.all), 1))
                    objectList.addAll(objectListDataBean.data)
                    searchObjectList.clear()
                    searchObjectList.add(ObjectListDataBean.Data(getString(R.string.all), 1))
                    searchObjectList.addAll(objectListDataBean.data)
                    for (i in intent.getIntegerArrayListExtra("SELECT_OBJECT_LIST")!!) {
                        // Ticks go on `objectList`, but data items are shared, so the displayed
                        // rows show them too.
                        objectList[i].checked = true
                    }
                    objectRecyclerViewAdapter.notifyDataSetChanged()
                }
        )
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).apply {
            visibility = View.VISIBLE
        }.setOnClickListener {
            // While scanning, the back arrow only closes the camera.
            if (isScaning) toggleScan(false)
            else finish()
        }
        findViewById<TextView>(R.id.textview_title).apply {
            text = getString(R.string.object_list)
        }
        findViewById<Button>(R.id.text_right).apply {
            visibility = View.VISIBLE
            text = getString(R.string.finish)
        }.setOnClickListener {
            // Index 0 is the "all" entry and is never returned
            for (i in 0 until objectList.size) {
                if (objectList[i].checked == true && i != 0) {
                    checkString += ", " + (objectList[i].code)
                    checkId += ", " + (objectList[i].id)
                    checkList.add(i)
                }
            }
            // Drops the leading ", ": items at 1 and 3 with codes A and C give ", A, C" and then
            // "A, C". An empty selection leaves both strings empty.
            if (checkString.isNotEmpty()) checkString = checkString.substring(2)
            if (checkId.isNotEmpty()) checkId = checkId.substring(2)
            setResult(Activity.RESULT_OK, Intent().putExtra("SELECT_OBJECT_NAME", checkString).putExtra("SELECT_OBJECT_ID", checkId)
                    .putIntegerArrayListExtra("SELECT_OBJECT_LIST", checkList))
            finish()
        }
        findViewById<RecyclerView>(R.id.recycler_view_object_list).apply {
            layoutManager = LinearLayoutManager(this@SelectObjectListActivity)
            adapter = objectRecyclerViewAdapter
        }
        findViewById<AppCompatEditText>(R.id.edittext_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Rebuilds the filtered list on every keystroke from the full list, so ticks survive
            // changes to the filter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchObjectList.clear()
                // With empty text, `contains("")` is true for every code, so the loop restores the
                // whole list in its original order.
                if (s.toString().isNotEmpty()) searchObjectList.add(objectList[0])
                for (i in objectList) {
                    // Case-sensitive substring match on code. The "all" entry already added above is
                    // not added twice.
                    if (i.code.contains(s.toString()) && i !in searchObjectList) searchObjectList.add(i)
                }
                objectRecyclerViewAdapter.notifyDataSetChanged()
            }
        })

        findViewById<FloatingActionButton>(R.id.fab_scan).setOnClickListener {
            hideSoftKeyboard()
            toggleScan(true)
        }
        // The decoder keeps running but is paused by `toggleScan(false)` after the first result,
        // so each press of the scan button handles one code.
        findViewById<BarcodeView>(R.id.zxing_barcode_surface).decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                // Reset for each result so an earlier match does not hide a miss.
                hasObject = false
                // Only the currently filtered entries are matched, by exact, case-sensitive code;
                // every entry with that code is ticked.
                for (i in searchObjectList) {
                    if (i.code == result?.text) {
                        i.checked = true
                        hasObject = true
                    }
                }
                // The message is shown when no displayed entry has the scanned code.
                if (!hasObject) Toast.makeText(context, "不存在该对象", Toast.LENGTH_SHORT).show()
                objectRecyclerViewAdapter.notifyDataSetChanged()
                toggleScan(false)
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

            }

        })
    }

    override fun onBackPressed() {
        // Same rule as the back arrow: the first back press leaves the scanner, the next one
        // leaves the screen.
        if (isScaning) toggleScan(false)
        else super.onBackPressed()
    }

    /**
     * Starts or stops the camera preview together with its overlay, and hides the finish button
     * while scanning so a result cannot be returned mid-scan.
     */
    fun toggleScan(show: Boolean) {
        if (show) {
            findViewById<BarcodeView>(R.id.zxing_barcode_surface).resume()
            findViewById<DecoratedBarcodeView>(R.id.dbv).visibility = View.VISIBLE
            isScaning = true
            findViewById<FloatingActionButton>(R.id.fab_scan).hide()
            findViewById<TextView>(R.id.textview_title).text = getString(R.string.scan)
            findViewById<Button>(R.id.text_right).visibility = View.INVISIBLE
        } else {
            findViewById<BarcodeView>(R.id.zxing_barcode_surface).pause()
            findViewById<DecoratedBarcodeView>(R.id.dbv).visibility = View.GONE
            isScaning = false
            findViewById<TextView>(R.id.textview_title).text = getString(R.string.object_list)
            findViewById<Button>(R.id.text_right).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fab_scan).show()
        }
    }
}
