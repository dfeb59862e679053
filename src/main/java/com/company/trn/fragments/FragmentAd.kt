package com.company.trn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.company.trn.R
import com.company.trn.translation.FragmentTranslation
import com.google.android.material.tabs.TabLayout

/**
 * Ads tab: game ads and streams as two pages under a tab bar.
 */
class FragmentAd : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_ad, container, false)
        val pager = v.findViewById<ViewPager>(R.id.viewpager_ad)!!
        pager.adapter = AdPagerAdapter(childFragmentManager)
        v.findViewById<TabLayout>(R.id.tablayout_id)!!.setupWithViewPager(pager)
        return v
    }

    // The pages get setUserVisibleHint when they are shown, which FragmentTranslation waits for.
    @Suppress("DEPRECATION")
    private inner class AdPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val titles = intArrayOf(R.string.sh_tab_games, R.string.sh_tab_streams)

        override fun getCount(): Int = titles.size

        override fun getItem(position: Int): Fragment =
            if (position == 0) GameFragment() else FragmentTranslation()

        override fun getPageTitle(position: Int): CharSequence = getString(titles[position])

        // A page the pager restores as current is not attached yet; it is marked visible on the next layout.
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            if ((obj as Fragment).view != null) super.setPrimaryItem(container, position, obj)
        }
    }
}
