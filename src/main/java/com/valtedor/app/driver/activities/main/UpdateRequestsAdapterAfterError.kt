/*
 * Runs the same pager and switch update as updateRequestsAdapter, but drives it with an error
 * response carrying the FailedEncoding status instead of a list. Which branch runs depends only on
 * what createError returns. The Error branch turns the connection switch off and leaves the pager
 * as it was.
 */
package com.valtedor.app.driver.activities.main

import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.main.adapters.RequestsFragmentPagerAdapter

suspend fun updateRequestsAdapterAfterError(activity: MainActivity) {
    // The branch is chosen by the type of the value createError builds; there is no input from the
    // caller.
    when (val res = RemoteResponse.createError<Any, _>(RemoteError(ErrorStatus.FailedEncoding))) {
        is RemoteResponse.Success -> {
            activity.binding.switchConnection.isChecked = true
            // This branch treats the response body as a list of requests, just as the success path
            // does.
            activity.requestCardsAdapter = RequestsFragmentPagerAdapter(activity.supportFragmentManager, res.body as ArrayList<Request>)
            activity.binding.requestsViewPager.adapter = activity.requestCardsAdapter
            activity.binding.requestsViewPager.offscreenPageLimit = 3
        }
        is RemoteResponse.Error -> {
            // Turning the switch off signals that no request list was installed.
            activity.binding.switchConnection.isChecked = false
        }
    }

}
