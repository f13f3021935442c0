/*
 * Shows a notification screen with two swipeable pages, warnings first and task notifications
 * second, linked to a TabLayout. initData fills tabList with the page titles. initView then sets
 * up the pager adapter and the tabs, and both of those index into tabList, so initData must run
 * before initView.
 */
package com.belvizo.agriculture.mvp.notification

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity

class NotificationActivity : BaseActivity() {

    /**
     * The fragments are created once, along with the activity, and handed to the adapter by
     * position. Their order must match the titles in tabList.
     */
    private val fragmentsList = listOf<Fragment>(
        WarningListFragment(),
        TaskNotificationListFragment()
    )
    private val tabList = arrayListOf<String>()

    override fun getContentViewId(): Int {
        return R.layout.activity_notification
    }

    override fun initData() {
        tabList.add(getString(R.string.warning_notification))
        tabList.add(getString(R.string.task_notification))
    }

    override fun initView() {
        val arrowBack = findViewById<AppCompatImageButton>(R.id.arrow_back)
        arrowBack.visibility = View.VISIBLE
        arrowBack.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.notification)

        val notificationViewPager = findViewById<ViewPager>(R.id.notification_view_pager)
        // FragmentPagerAdapter keeps the pages in the activity's fragment manager and looks up
        // each page and title by position.
        notificationViewPager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getPageTitle(position: Int): CharSequence? {
                    return tabList[position]
                }

                override fun getItem(position: Int): Fragment {
                    return fragmentsList[position]
                }

                override fun getCount(): Int {
                    return fragmentsList.size
                }
            }

        // setupWithViewPager creates one tab per adapter page and takes each tab's label from
        // getPageTitle.
        findViewById<TabLayout>(R.id.notification_tab_layout).setupWithViewPager(notificationViewPager)

        initTabs()
    }

    private fun initTabs() {
        val notificationTabLayout = findViewById<TabLayout>(R.id.notification_tab_layout)
        // getTabAt returns null when no tab exists at that index, so the safe call skips it.
        notificationTabLayout.getTabAt(0)?.text = tabList[0]
        notificationTabLayout.getTabAt(1)?.text = tabList[1]
    }
}
