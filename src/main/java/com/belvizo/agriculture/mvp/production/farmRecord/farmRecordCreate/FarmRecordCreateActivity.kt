/*
 * Builds a farm record from a farm work type, a production unit, some objects, a remark and up to
 * nine pictures, and hands it to the presenter. Each choice comes back through onActivityResult
 * from its own list screen, matched by request code. The ids and names it returns are stored in
 * fields, and the checked list is sent back when that screen reopens. Pictures pass through a
 * permission request, the Matisse picker and Luban compression before being appended to imageList.
 * The presenter answers through error or addFarmRecordSuc, and both of these dismiss the loading
 * view.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Environment
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.FarmRecordImageRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectFarmTypeListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectObjectListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectUnitListActivity
import com.belvizo.agriculture.util.rxpermissions2.RxPermissions
import com.belvizo.agriculture.view.Glide4Engine
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_farm_record_create.*

import top.zibin.luban.Luban

class FarmRecordCreateActivity : BaseActivity(), FarmRecordCreateContract.View {

    /**
     * Set in initData through setPresenter. Every call site uses presenter?., so a null presenter
     * silently skips the call.
     */
    private var presenter: FarmRecordCreateContract.Presenter? = null
    /**
     * Holds the SELECT_UNIT_POSITION returned by the unit list.
     */
    var unitCheckedPosition: Int = 0
    /**
     * These three codes and REQUEST_CODE_CHOOSE (3) must all differ, because onActivityResult
     * picks its branch by code alone.
     */
    private val OBJECT_REQUEST_CODE = 101
    private val FARM_TYPE_REQUEST_CODE = 102
    private val UNIT_REQUEST_CODE = 103
    val REQUEST_CODE_CHOOSE = 3


    /**
     * Replaced wholesale on each object result and sent back as SELECT_OBJECT_LIST, so the object
     * screen can restore the previous checks.
     */
    var objectCheckList = ArrayList<Int>()
    /**
     * Shown in text_object. An empty value shows the "none" text and reveals text_empty_object.
     */
    var objectCheckString = ""
    /**
     * Sent as the object argument of addFarmRecord. It stays empty until an object result arrives.
     */
    var objectCheckId = ""

    //传入的id
    var farmWorkId = -1

    /**
     * Copied into text_farm_type when a farm type result arrives.
     */
    var farmWorkTypeName = ""
    /**
     * Sent as the work type argument of addFarmRecord. It stays empty until a farm type is chosen.
     */
    var farmWorkTypeId = ""
    /**
     * Passed to SelectFarmTypeListActivity as SELECT_FARM_TYPE_LIST so the earlier choice appears
     * checked.
     */
    var farmTypeCheckList = ArrayList<Int>()


    /**
     * Paths of the compressed pictures. The adapter is built on this same list, so appending to it
     * and calling notifyDataSetChanged is what makes new pictures appear.
     */
    var imageList = ArrayList<String>()
    private var farmRecordImageRecyclerViewAdapter = FarmRecordImageRecyclerViewAdapter(this, imageList, 1)
    /**
     * Remaining picture slots out of 9. For example, picking 4 leaves 5, the next picker allows at
     * most 5, and a compression error adds the 4 back.
     */
    var canSelectImgSize = 9

    /**
     * Starts empty. It is set from the launching intent or from a unit result, and is shown in
     * text_unit.
     */
    private var productionUnitName = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_farm_record_create
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // The activity serves as both the view and the context of the presenter.
        setPresenter(FarmRecordCreatePresenter(this, this))
        // -1 means no unit is known yet. item_object then refuses to open until a unit result
        // supplies a real id.
        farmWorkId = intent.getIntExtra("FARM_WORK_ID", -1)
        intent.getStringExtra("PRODUCTION_UNIT_NAME")?.let {
            // Only a non-empty name replaces the default empty string.
            if (it.isNotEmpty())
            productionUnitName = intent.getStringExtra("PRODUCTION_UNIT_NAME")
        }

    }

    override fun initView() {
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            finish()
        }

        textview_title.text = getString(R.string.add_record)

        text_right.visibility = View.VISIBLE
        text_right.text = getString(R.string.finish)
        text_right.setOnClickListener {
            //完成
            hideSoftKeyboard()
            showLoading()
            // User and tenant ids are read from USER_INFO_SHARED_PREFERENCES, falling back to -1
            // when missing. The loading shown just before is cleared only by error or
            // addFarmRecordSuc.
            presenter?.addFarmRecord(
                    getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE).getInt("USER_ID", -1),
                    farmWorkTypeId,
                    farmWorkId,
                    imageList,
                    getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE).getInt("TENANT_ID", -1),
                    text_remark.text.toString(),
                    objectCheckId)
        }

        // Shows the unit name taken from the intent before any unit has been picked here.
        text_unit.text = productionUnitName
        item_farm_type.setOnClickListener {
            hideSoftKeyboard()
            startActivityForResult(
                    Intent(context, SelectFarmTypeListActivity::class.java)
                            .putIntegerArrayListExtra("SELECT_FARM_TYPE_LIST", farmTypeCheckList)
                    , FARM_TYPE_REQUEST_CODE)
        }
        item_unit.setOnClickListener {
            hideSoftKeyboard()
            // AREA_ID is forwarded from this activity's own intent, or -1 if it was not supplied.
            startActivityForResult(Intent(context, SelectUnitListActivity::class.java)
                    .putExtra("PRODUCTION_UNIT_NAME", productionUnitName)
                    .putExtra("AREA_ID", intent.getIntExtra("AREA_ID", -1)), UNIT_REQUEST_CODE)
        }

        item_object.setOnClickListener {
            // The object list is keyed by farm work id, so without a unit it only shows a toast
            // asking for one.
            if (farmWorkId == -1) {
                Toast.makeText(context, getString(R.string.please_select_unit), Toast.LENGTH_SHORT).show()
            } else {
                startActivityForResult(Intent(context, SelectObjectListActivity::class.java)
                        .putExtra("FARM_WORK_ID", farmWorkId)
                        .putIntegerArrayListExtra("SELECT_OBJECT_LIST", objectCheckList)
                        , OBJECT_REQUEST_CODE)
            }

        }

        image_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideSoftKeyboard()
                RxPermissions(this@FarmRecordCreateActivity)
                        .request(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(t: Boolean?) {
                                // The picker opens only when the permission result is true and
                                // slots remain. Otherwise a toast explains why.
                                if (t!!) {
                                    if (canSelectImgSize == 0) {
                                        Toast.makeText(context, "最多只能选择9张图", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // maxSelectable is capped by canSelectImgSize so the total
                                        // never passes 9. Capture saves camera shots through the
                                        // named file provider authority.
                                        Matisse.from(this@FarmRecordCreateActivity)
                                                .choose(MimeType.ofAll())
                                                .countable(true)
                                                .maxSelectable(canSelectImgSize)
                                                .capture(true)
                                                .captureStrategy(
                                                        CaptureStrategy(true, "com.belvizo.agriculture.fileProvider", ""))
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(Glide4Engine())
                                                .forResult(REQUEST_CODE_CHOOSE)
                                    }

                                } else {
                                    Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
            }
        })

        // Pictures are laid out three per row.
        recycler_view_image.layoutManager = GridLayoutManager(this, 3)
        recycler_view_image.adapter = farmRecordImageRecyclerViewAdapter

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Alpha runs from 0.0 (transparent) to 1.0 (opaque) for the whole window. The attributes
        // object must be assigned back for the change to take effect.
        val lp = window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        window.attributes = lp
    }

    override fun getPresenter(): FarmRecordCreateContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: FarmRecordCreateContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Clears the loading view started by the finish button and shows the error object's text.
     */
    override fun error(obj: Any) {
        dismissLoading()
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * On success the screen closes, discarding all local selections.
     */
    override fun addFarmRecordSuc() {
        dismissLoading()
        Toast.makeText(context, getString(R.string.success), Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OBJECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Both extras are forced non-null, so a result without them throws here.
            objectCheckString = data?.extras?.getString("SELECT_OBJECT_NAME")!!
            objectCheckId = data?.extras?.getString("SELECT_OBJECT_ID")!!

            if (objectCheckString.isEmpty()) {
                text_object.text = getString(R.string.none)
                text_empty_object.visibility = View.VISIBLE
            } else {
                text_object.text = objectCheckString
                text_empty_object.visibility = View.GONE
            }

            objectCheckList.clear()
            // The new selection replaces the old one instead of being merged with it.
            objectCheckList.addAll(data.extras.getIntegerArrayList("SELECT_OBJECT_LIST"))
        }

        if (requestCode == FARM_TYPE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Name and id come back together from the farm type screen. The name is displayed and
            // the id is kept for addFarmRecord.
            farmWorkTypeName = data?.extras?.getString("SELECT_FARM_TYPE_NAME")!!
            text_farm_type.text = farmWorkTypeName

            farmWorkTypeId = data?.extras?.getString("SELECT_FARM_TYPE_ID")!!

            farmTypeCheckList.clear()
            farmTypeCheckList.addAll(data.extras.getIntegerArrayList("SELECT_FARM_TYPE_LIST"))
        }

        if (requestCode == UNIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A new farm work id also unlocks the object picker. objectCheckList and objectCheckId
            // are left as they were.
            farmWorkId = data?.extras?.getInt("SELECT_FARM_WORK_ID")!!
            productionUnitName = data?.extras?.getString("SELECT_UNIT_NAME")!!
            unitCheckedPosition = data?.extras?.getInt("SELECT_UNIT_POSITION")!!

            text_unit.text = productionUnitName
        }

        //图片相关
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // Each pick uses up part of the 9 allowed. At 0 the add button shows the limit toast
            // instead of opening the picker.
            canSelectImgSize -= Matisse.obtainPathResult(data).size
            // Compresses the picked files into the folder from getLuBanPath() on the io thread. The
            // resulting paths are appended to imageList, and the adapter is then told to redraw.
            Flowable.just(Matisse.obtainPathResult(data))
                    .subscribeOn(Schedulers.io())
                    .map {
                        // get() compresses synchronously, which is why this step runs on the io
                        // scheduler. It returns one file per input path.
                        Luban.with(context)
                                .setTargetDir(getLuBanPath())
                                .load(it)
                                .get()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        // Nothing was added, so the picked pictures no longer count against the 9
                        canSelectImgSize += Matisse.obtainPathResult(data).size
                        Toast.makeText(context, it.toString(), Toast.LENGTH_SHORT).show()
                    }, onNext = {
                        for (file in it) {
                            // Runs on the main thread because of observeOn, so the list and the
                            // adapter are updated together.
                            imageList.add(file.path)
                        }
                        farmRecordImageRecyclerViewAdapter.notifyDataSetChanged()

                    })

        }

    }

    private fun getLuBanPath(): String {
        // Compressed files go to uploadImage under the external storage root. mkdirs runs on every
        // call, leaving an existing folder as it is, and the returned path ends with a slash.
        val path = Environment.getExternalStorageDirectory().toString() + "/uploadImage/"
        File(path).mkdirs()
        return path
    }
}
