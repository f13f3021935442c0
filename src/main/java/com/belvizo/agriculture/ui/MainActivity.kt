/*
 * Builds a four-tab main screen from a ViewPager of fragments linked to a TabLayout whose tabs get
 * custom views titled from tabList. initView fills fragmentsList, sets a pager adapter over it and
 * links the tab layout. It then replaces each tab's view and recolours tab text and icon whenever
 * the selection changes. Index i of tabList titles the fragment at index i of fragmentsList, so
 * the two lists must stay the same length.
 */
package com.belvizo.agriculture.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.home.homeFragment.HomeFragment

class MainActivity : BaseActivity() {
    /**
     * Titles by position; getPageTitle and getCustomView index it directly, so it needs one entry
     * per fragment in fragmentsList.
     */
    private val tabList = listOf<String>("首页", "监控", "生产", "我的")

    /**
     * Filled only by initFragments, and read by the pager adapter by position.
     */
    private val fragmentsList = arrayListOf<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {

    }

    /**
     * Fragments must exist before the adapter reports its count, and setupWithViewPager rebuilds
     * the tabs from the adapter, so initTabs has to run after it or the custom views would be
     * replaced.
     */
    override fun initView() {
        initFragments()
        findViewById<ViewPager>(R.id.main_view_pager).apply {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragmentsList[position]
                }

                override fun getCount(): Int {
                    return this@MainActivity.fragmentsList.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return this@MainActivity.tabList[position]
                }
            }
        }
        findViewById<TabLayout>(R.id.main_tab_layout).setupWithViewPager(
            findViewById<ViewPager>(
                R.id.main_view_pager
            )
        )
        initTabs()
        // The listener fires only on later selection changes, so the first tab's starting colours
        // come from the item layout, not from updateTabView.
        findViewById<TabLayout>(R.id.main_tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabView(tab, false)

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabView(tab, true)

            }

        })
    }

    private fun initFragments() {
        // Position 0 shows HomeFragment, and positions 1 to 3 each get their own HomeFragment123
        // instance.
        var myFragment1 = HomeFragment()
        var myFragment2 = HomeFragment123()
        var myFragment3 = HomeFragment123()
        var myFragment4 = HomeFragment123()


        fragmentsList.add(myFragment1)
        fragmentsList.add(myFragment2)
        fragmentsList.add(myFragment3)
        fragmentsList.add(myFragment4)

    }

    private fun initTabs() {
        // Tab indices are fixed at 0 to 3; getTabAt returns null past the tab count, and the null
        // check then skips that tab.
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(0)
            ?.setCustomView(getCustomView(0))
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)
            ?.setCustomView(getCustomView(1))
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)
            ?.setCustomView(getCustomView(2))
        findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(3)
            ?.setCustomView(getCustomView(3))

    }

    private fun getCustomView(position: Int): View? {
        // Inflated with a null parent, so layout params on the root of item_main_tab are not
        // applied.
        val view = LayoutInflater.from(this).inflate(R.layout.item_main_tab, null)
        var tabText = view.findViewById<TextView>(R.id.tab_text)
        tabText.text = tabList[position]
        return view
    }

    /**
     * Each lookup is null-checked, so a tab without a custom view, or one missing tab_text or
     * tab_image, is left unchanged.
     */
    private fun updateTabView(tab: TabLayout.Tab, isSelected: Boolean) {
        if (isSelected) {
            // 选中状态，设置文本和图片颜色为灰色
            tab.customView
                ?.findViewById<TextView>(R.id.tab_text)
                ?.setTextColor(ContextCompat.getColor(this, R.color.gray_666666))
            tab.customView?.findViewById<AppCompatImageView>(R.id.tab_image)
                ?.setColorFilter(ContextCompat.getColor(this, R.color.gray_666666))
        } else {
            // 未选中状态，设置文本和图片颜色为黑色
            tab.customView
                ?.findViewById<TextView>(R.id.tab_text)
                ?.setTextColor(ContextCompat.getColor(this, R.color.black))
            tab.customView?.findViewById<AppCompatImageView>(R.id.tab_image)
                ?.setColorFilter(ContextCompat.getColor(this, R.color.black))
        }
    }


}
