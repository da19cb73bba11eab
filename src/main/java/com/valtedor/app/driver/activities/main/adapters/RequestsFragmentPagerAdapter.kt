/*
 * Gives the pager one RequestCardFragment per waiting request, built fresh from requests[position]
 * on each getItem. The list is held as given, so a change reaches the pager only after
 * notifyDataSetChanged.
 */
package com.valtedor.app.driver.activities.main.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.valtedor.app.common.models.Request

/**
 * One card page for each request that waits for a driver.
 */
class RequestsFragmentPagerAdapter(fragmentManager: FragmentManager, val requests: ArrayList<Request>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = requests.size

    override fun getItem(position: Int): Fragment = RequestCardFragment.newInstance(requests[position])
}
