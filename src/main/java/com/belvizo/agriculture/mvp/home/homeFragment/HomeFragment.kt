/*
 * Shows three child fragments in a swipeable pager with a tab strip above it. initData fills the
 * tab titles from string resources. initView builds the pager adapter over the fixed fragment list
 * and reads those titles by index. So initData must run before initView, or the title lookups hit
 * an empty list. Fragments and titles are matched only by their position.
 */
package com.belvizo.agriculture.mvp.home.homeFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.mvp.home.homeFragment.liveData.LiveDataFragment
import com.belvizo.agriculture.mvp.home.homeFragment.remoteControl.RemoteControlFragment
import com.belvizo.agriculture.mvp.home.homeFragment.videoMonitor.VideoMonitorFragment
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment: BaseFragment() {

    /**
     * Tab数据列表
     */
    private val tabList = ArrayList<String>()

    /**
     * 三个Fragment
     */
    val liveDataFragment = LiveDataFragment()
    val remoteControlFragment = RemoteControlFragment()
    val videoMonitorFragment = VideoMonitorFragment()
    // Position in this list is the page index, and it must line up with the order in which
    // initData adds the titles.
    private val fragmentsList = listOf<Fragment>(liveDataFragment, remoteControlFragment, videoMonitorFragment)

    override fun getLayout() = R.layout.fragment_home

    override fun initData(){
        tabList.add(getString(R.string.monitor_live_data))
        tabList.add(getString(R.string.remote_control))
        tabList.add(getString(R.string.video_monitor))
    }

    override fun initView() {
        ///////////////////////////初始化界面/////////////////////////////////
        //实时数据、遥控、视频监控之间的滑动
        rootView?.home_view_pager?.offscreenPageLimit = 3
        // The adapter hands back the pre-built instances instead of creating new ones, and its
        // page count is the list size, three.
        rootView?.home_view_pager?.adapter = object: FragmentPagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                return fragmentsList[position]
            }

            override fun getCount() = fragmentsList.size

            override fun getPageTitle(position: Int): CharSequence? {
                return tabList[position]
            }
        }
        // Linking the tab layout to the pager creates one tab per page, each titled from
        // getPageTitle.
        rootView?.home_tab_layout?.setupWithViewPager(rootView?.home_view_pager)
        initTabs()
    }

    /**
     * 初始化顶部导航的文字
     */
    private fun initTabs(){
        // Sets the labels by fixed index, so it expects exactly three tabs and three titles; a
        // shorter tabList throws IndexOutOfBoundsException.
        rootView?.home_tab_layout?.getTabAt(0)?.text = tabList[0]
        rootView?.home_tab_layout?.getTabAt(1)?.text = tabList[1]
        rootView?.home_tab_layout?.getTabAt(2)?.text = tabList[2]
    }

}
