/*
 * Hosts the main screen: a three-page ViewPager (home, production, mine) with a custom-view
 * TabLayout, and a title bar with scan and notification buttons whose title opens a popup list of
 * areas. initData starts the MQTT service, creates the presenter and tab titles, and requests the
 * area root node and an update check. initView wires the popup, pager and tabs. When the presenter
 * delivers child areas, the first one becomes the title, and its id is passed to the home and
 * production fragments and their presenters. The selected page is saved in onPageSelected and
 * reapplied in onResume, and the title bar changes per page.
 */
package com.belvizo.agriculture.mvp.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.PopupRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.AreaChildNodeDataBean
import com.belvizo.agriculture.data.model.AreaRootNodeDataBean
import com.belvizo.agriculture.data.model.UpdateDataBean
import com.belvizo.agriculture.mvp.ScanActivity
import com.belvizo.agriculture.mvp.home.homeFragment.HomeContract
import com.belvizo.agriculture.mvp.home.homeFragment.HomeFragment
import com.belvizo.agriculture.mvp.home.homeFragment.HomePresenter
import com.belvizo.agriculture.mvp.home.productionFragment.ProductionFragment
import com.belvizo.agriculture.mvp.notification.NotificationActivity
import com.belvizo.agriculture.service.MyMqttService
import com.belvizo.agriculture.util.DensityUtils
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.popup_recycler_view.view.*
import org.greenrobot.eventbus.EventBus

class HomeActivity : BaseActivity(), HomeContract.View {

    /**
     * Created in initData, so every call goes through ?. and does nothing while it is still null.
     */
    private var presenter: HomeContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: HomeContract.Presenter?) { this.presenter = presenter }

    /**
     * Assigned only in initPopupWindow, which initView calls before setting the title click
     * listener that reads it. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var popupWindow: PopupWindow

    /**
     * Written by onPageSelected and read back in onResume. Saved state is dropped in onCreate, so
     * a recreated activity starts again at page 0.
     */
    private var selectedPagePosition: Int = 0

    private val tabList = ArrayList<String>()

    val homeFragment = HomeFragment()
    val productionFragment = ProductionFragment()
    val mineFragment = MineFragment()

    /**
     * Name of the first area from getAreaChildNodeSuc, kept so that pages 0 and 1 can restore the
     * title after page 2 replaced it. It stays empty until areas arrive.
     */
    var homeFragmentTitleName: String = ""

    /**
     * Order must match tabList and the icons in getCustomView: 0 home, 1 production, 2 mine. The
     * pager's getItem hands out these same instances.
     */
    private val fragmentsList = listOf<BaseFragment>(
        homeFragment,
        productionFragment,
        mineFragment
    )

    private var areaNodeList = ArrayList<AreaChildNodeDataBean.Data>()
    /**
     * The adapter is given this exact list. getAreaChildNodeSuc therefore clears and refills it in
     * place, and assigning a new list to the field would leave the adapter showing the old one.
     */
    private var popupRecyclerViewAdapter = PopupRecyclerViewAdapter(this, areaNodeList)

    override fun getContentViewId(): Int {
        return R.layout.activity_home
    }

    // Fragments restored after a rotation or a process restart would stand in the pager instead of
    // the fields above, so none are restored: the pager shows the fields again.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    /**
     * Reapplies the page last chosen while this instance lives, for example page 2 after returning
     * from AboutActivity.
     */
    override fun onResume() {
        super.onResume()
        //初始化显示项
        main_view_pager.currentItem = selectedPagePosition
    }

    override fun onStart() {
        super.onStart()
        // Registration in onStart is paired with unregistration in onStop, so events arrive only
        // while the activity is visible and the registration is never doubled.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun initData() {
        // Uses the application context so the service is not tied to this activity.
        startService(Intent(this.applicationContext, MyMqttService::class.java))
        presenter = HomePresenter(this, this)

        // The pager adapter and getCustomView index tabList by page, so these three entries must
        // exist before initView builds the tabs. Otherwise tabList[position] throws.
        tabList.add(getString(R.string.home))
        tabList.add(getString(R.string.production))
        tabList.add(getString(R.string.mine))

        // If the tenant was never stored, -1 is sent.
        presenter?.getAreaRootNode(
            getSharedPreferences(
                "USER_INFO_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            ).getInt("TENANT_ID", -1)
        )

        // Sends the installed version code. A result comes back through checkUpdateSuc.
        presenter?.checkUpdate(
            packageManager.getPackageInfo(
                packageName, 0
            ).versionCode
        )
    }

    override fun initView() {
        textview_title.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(
                context,
                R.drawable.arrow_down
            ), null
        )

        arrow_back.setImageResource(R.drawable.scan)
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            startActivity(Intent(context, ScanActivity::class.java))
        }

        right_image_button.setImageResource(R.drawable.notification)
        right_image_button.visibility = View.VISIBLE
        right_image_button.setOnClickListener {
            startActivity(Intent(context, NotificationActivity::class.java))
        }

        initPopupWindow()

        // Clicking toggles the popup. Dimming is undone by the popup's dismiss listener, not by
        // this click.
        textview_title.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                // The x offset of -100 px places the popup left of the title's left edge. Dimming
                // to 0.5 affects only the activity window, because the popup has its own window.
                popupWindow.showAsDropDown(textview_title, -100, 0)
                setBackgroundAlpha(0.5f)
            }
        }

        // With three pages, a limit of 3 keeps every page's fragment alive when the user swipes
        // away.
        main_view_pager.offscreenPageLimit = 3
        main_view_pager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragmentsList[position]
                }

                override fun getCount(): Int {
                    return fragmentsList.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return tabList[position]
                }
            }

        // Creates one tab per page, titled by getPageTitle. initTabs must come after this, since
        // it sets custom views on those tabs.
        main_tab_layout.setupWithViewPager(main_view_pager)

        //绑定自定义view到指定位置
        initTabs()
        //标签选中状态监听器
        main_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Only later selection changes reach this listener.
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabView(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabView(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        main_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Pages 0 and 1 show the area title with its arrow and stay clickable. Page 2 shows a
            // fixed title with no arrow and disables it, so its click listener cannot open the
            // area popup there.
            override fun onPageSelected(position: Int) {
                selectedPagePosition = position
                when (position) {
                    0 -> {
                        textview_title.text = homeFragmentTitleName
                        textview_title.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, ContextCompat.getDrawable(
                                context,
                                R.drawable.arrow_down
                            ), null
                        )
                        textview_title.isEnabled = true
                    }
                    1 -> {
                        textview_title.text = homeFragmentTitleName
                        textview_title.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, ContextCompat.getDrawable(
                                context,
                                R.drawable.arrow_down
                            ), null
                        )
                        textview_title.isEnabled = true
                    }
                    2 -> {
                        textview_title.text = getString(R.string.mine)
                        textview_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        textview_title.isEnabled = false
                    }
                }
            }
        })

    }

    private fun initPopupWindow() {
        val view =
            LayoutInflater.from(context).inflate(R.layout.popup_recycler_view, null)
        view.recycler_view_popup.layoutManager = LinearLayoutManager(context)
        view.recycler_view_popup.adapter = popupRecyclerViewAdapter
        popupRecyclerViewAdapter.notifyDataSetChanged()
        // Width is DensityUtils.dip2px(context, 200f) and height wraps the list. Being focusable
        // and touchable outside lets a tap outside or Back dismiss it, which fires the dismiss
        // listener.
        popupWindow = PopupWindow(
            view, DensityUtils.dip2px(context, 200f),
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        // Every dismissal, however it happens, restores full window alpha after the 0.5 set on
        // showing.
        popupWindow.setOnDismissListener {
            setBackgroundAlpha(1f)
        }

        popupWindow.run {
            isTouchable = true
            isFocusable = true
            isClippingEnabled = false
            isOutsideTouchable = true
        }
    }

    /**
     * Example: areas [A(id 5), B(id 7)] give title A and send id 5 to the live data, remote
     * control, video (page 1) and production requests. An empty list clears the popup but leaves
     * the title and the fragments' data as they were.
     */
    override fun getAreaChildNodeSuc(areaNodeList: List<AreaChildNodeDataBean.Data>) {
        this.areaNodeList.clear()
        this.areaNodeList.addAll(areaNodeList)
        popupRecyclerViewAdapter.notifyDataSetChanged()
        if (areaNodeList.isNotEmpty()) {
            homeFragmentTitleName = areaNodeList[0].areaName
            textview_title.text = areaNodeList[0].areaName
            // Each request is skipped through ?. if that fragment's presenter is still null.
            homeFragment.liveDataFragment.getPresenter()?.getAreaNodeValues(areaNodeList[0].areaId)
            homeFragment.remoteControlFragment.getPresenter()?.getCtrlNodeValueByArea(areaNodeList[0].areaId)
            homeFragment.videoMonitorFragment.getPresenter()?.getVideoList(areaNodeList[0].areaId, 1)
            // areaId is also stored on the fragments so that they can make later requests for the
            // same area.
            homeFragment.videoMonitorFragment.areaId = areaNodeList[0].areaId
            productionFragment.getPresenter()?.getProductionUnitList(areaNodeList[0].areaId)
            productionFragment.areaId = areaNodeList[0].areaId
        }
    }

    /**
     * The root node result is not used here.
     */
    override fun getAreaRootNodeSuc(areaRootNodeDataBean: AreaRootNodeDataBean) {

    }

    /**
     * initUpdatePopupWindow is not defined in this class.
     */
    override fun checkUpdateSuc(updateDataBean: UpdateDataBean.Data) {
        initUpdatePopupWindow(updateDataBean)
    }

    private fun initTabs() {
        //绑定自定义view到指定位置
        main_tab_layout.getTabAt(0)?.customView = getCustomView(0)
        main_tab_layout.getTabAt(1)?.customView = getCustomView(1)
        main_tab_layout.getTabAt(2)?.customView = getCustomView(2)
        main_tab_layout.getTabAt(3)?.customView = getCustomView(3)
    }

    /**
     * Inflates a fresh tab view on each call. Its text is tabList[position], and only positions 0
     * to 2 get an icon.
     */
    private fun getCustomView(position: Int): View {
        val customView = LayoutInflater.from(this).inflate(R.layout.item_main_tab, null)
        val itemTitle = customView.findViewById<TextView>(R.id.tab_text)
        //设置文字
        itemTitle.text = tabList[position]
        when (position) {
            0 -> {
                val tabImage = customView.findViewById<AppCompatImageView>(R.id.tab_image)
                tabImage.setImageResource(R.drawable.home)
            }
            1 -> {
                val tabImage = customView.findViewById<AppCompatImageView>(R.id.tab_image)
                tabImage.setImageResource(R.drawable.production)
            }
            2 -> {
                val tabImage = customView.findViewById<AppCompatImageView>(R.id.tab_image)
                tabImage.setImageResource(R.drawable.mine)
            }
        }

        return customView
    }

    /**
     * Tints both text and icon, orange when selected and grey otherwise. Tabs without a custom
     * view are skipped through ?.
     */
    private fun updateTabView(tab: TabLayout.Tab, isSelected: Boolean) {
        if (isSelected) {
            tab.customView?.findViewById<TextView>(R.id.tab_text)
                ?.setTextColor(ContextCompat.getColor(this, R.color.FF9E00))
            tab.customView?.findViewById<AppCompatImageView>(R.id.tab_image)
                ?.setColorFilter(ContextCompat.getColor(this, R.color.FF9E00))
        } else {
            tab.customView?.findViewById<TextView>(R.id.tab_text)
                ?.setTextColor(ContextCompat.getColor(this, R.color._737373))
            tab.customView?.findViewById<AppCompatImageView>(R.id.tab_image)
                ?.setColorFilter(ContextCompat.getColor(this, R.color._737373))
        }
    }

    /**
     * Window alpha fades the whole activity window. The window attributes are written back because
     * changing the copy alone does not apply it.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    override fun onPause() {
        super.onPause()
        // Stops the presenter's pending work on pause. onResume does not request again, so the
        // requests from initData are made once per instance.
        presenter?.unSubscribe()
    }

    /**
     * Presenter errors are ignored, and the screen keeps its last state.
     */
    override fun error(obj: Any) {

    }

}
