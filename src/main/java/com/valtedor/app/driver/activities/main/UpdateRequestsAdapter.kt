/*
 * Puts a list of requests into the pager. The list is wrapped in a success response. On Success,
 * the connection switch is turned on and a new RequestsFragmentPagerAdapter is built from the body
 * and attached to requestsViewPager. On Error, the switch is turned off.
 */
package com.valtedor.app.driver.activities.main

import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.main.adapters.RequestsFragmentPagerAdapter

suspend fun updateRequestsAdapter(activity: MainActivity, requests: ArrayList<Any>?) {
    // The list must not be null, because requests!! throws before any view changes.
    when (val res = RemoteResponse.createSuccess<_, RemoteError>(requests!!)) {
        is RemoteResponse.Success -> {
            activity.binding.switchConnection.isChecked = true
            // The cast to ArrayList<Request> is unchecked, so element types are not verified at
            // this point.
            activity.requestCardsAdapter = RequestsFragmentPagerAdapter(activity.supportFragmentManager, res.body as ArrayList<Request>)
            activity.binding.requestsViewPager.adapter = activity.requestCardsAdapter
            // Keeps three pages on each side of the current one alive in the pager.
            activity.binding.requestsViewPager.offscreenPageLimit = 3
        }
        is RemoteResponse.Error -> {
            activity.binding.switchConnection.isChecked = false
        }
    }

}
