/*
 * Shows the driver's statistics for the period picked in a tab strip and sends payout requests. A
 * tab selection maps its position to a QueryType and calls refresh. refresh disables the tabs and
 * dispatches GetStats over the socket, and StatisticsRefreshCallback, given this activity, takes
 * the reply. The payout button dispatches RequestPayment the same way, with
 * PaymentRequestResultHandler.
 */
package com.valtedor.app.driver.activities.statistics

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.google.android.material.tabs.TabLayout
import com.tylersuehr.esr.ImageTextStateDisplay
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.driver.R
import com.valtedor.app.driver.databinding.ActivityStatisticsBinding
import com.valtedor.app.driver.networking.socket.GetStats
import com.valtedor.app.driver.networking.socket.QueryType
import com.valtedor.app.driver.networking.socket.RequestPayment
import com.valtedor.app.driver.ui.DriverBaseActivity

/**
 * The driver's earnings by day, week or month, and the payout request.
 */
class StatisticsActivity : DriverBaseActivity() {
    lateinit var binding: ActivityStatisticsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate may already have finished the activity. Returning here leaves binding
        // unset and sends no query.
        if (isFinishing) return
        binding = DataBindingUtil.setContentView(this, R.layout.activity_statistics)
        initializeToolbar(R.string.drawer_statistics)
        binding.emptyState.setStateDisplay(1, ImageTextStateDisplay(this, R.drawable.empty_state,
            getString(R.string.empty_state_title), getString(R.string.empty_state_message)))
        binding.tabDate.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab order must follow QueryType's declaration order: tab 0 maps to values()[0], tab
            // 1 to values()[1], and so on. Reselecting the current tab sends nothing.
            override fun onTabSelected(tab: TabLayout.Tab) = refresh(QueryType.values()[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        binding.buttonPaymentRequest.setOnClickListener {
            val request = RequestPayment()
            SocketNetworkDispatcher.instance.dispatch(request.event, request.params, PaymentRequestResultHandler(this))
        }
        // The listener reacts only to later tab changes, so the first load, Daily, is requested
        // here.
        refresh(QueryType.Daily)
    }

    fun refresh(queryType: QueryType) {
        // Disabled before every query; nothing in this class enables the tab strip again.
        binding.tabDate.isEnabled = false
        val request = GetStats(queryType)
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, StatisticsRefreshCallback(this))
    }
}
