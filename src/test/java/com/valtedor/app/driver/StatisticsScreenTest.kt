/*
 * Opens StatisticsActivity under Robolectric for a signed-in driver and checks the income, ride
 * count and distance shown for each period tab. It also covers the empty state with no rides, the
 * payout request in both its accepted and refused outcomes, and DistanceFormatter's switch from
 * metres to kilometres. Data goes into the backend before the screen opens, because the screen
 * loads on creation. Each check then waits on the main looper until the reply reaches the views.
 */
package com.valtedor.app.driver

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valtedor.app.common.utils.DistanceFormatter
import com.valtedor.app.driver.activities.statistics.StatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The statistics screen against the stand-in's finished rides. */
@RunWith(RobolectricTestRunner::class)
class StatisticsScreenTest {
    @Before
    fun setUp() = TestBackend.signIn()

    private fun open(): StatisticsActivity = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()

    /**
     * The message of the newest dialog, or null when no dialog has been shown yet.
     */
    private fun alertText() = (ShadowDialog.getLatestDialog() as AlertDialog?)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun eachPeriodShowsItsOwnEarnings() {
        val now = System.currentTimeMillis()
        // Two finished rides, now and 24 hours earlier. The daily tab sees only the first (10 and
        // 1500 m), while the longer period sums both (40 and 5500 m).
        TestBackend.input("finished_ride", "finishTimestamp" to now, "cost" to 10, "distance" to 1500)
        TestBackend.input("finished_ride", "finishTimestamp" to now - 24L * 3600 * 1000, "cost" to 30, "distance" to 4000)
        // Yesterday falls in this week unless today is Monday, and then in this month.
        val today = java.time.LocalDate.now(java.time.ZoneOffset.UTC)
        // Tab 1 is used for the week and tab 2 for the month; on a Monday the earlier ride belongs
        // to last week, so the month tab is needed.
        val longerPeriod = if (today.dayOfWeek != java.time.DayOfWeek.MONDAY) 1 else 2
        val stats = open()
        // Waits for enabled tabs and non-empty income together before reading the daily figures.
        TestBackend.waitFor("daily") { stats.binding.tabDate.isEnabled && stats.binding.incomeText.text.isNotEmpty() }
        assertEquals("$10.00", stats.binding.incomeText.text.toString())
        assertEquals("1", stats.binding.serviceText.text.toString())
        assertEquals("1.5 km", stats.binding.distanceText.text.toString())
        assertEquals(View.VISIBLE, stats.binding.chartCard.visibility)

        stats.binding.tabDate.getTabAt(longerPeriod)!!.select()
        // Waiting for the summed income, not just enabled tabs, ensures the values read come from
        // the newly selected period.
        TestBackend.waitFor("longer period") { stats.binding.tabDate.isEnabled && stats.binding.incomeText.text.toString() == "$40.00" }
        assertEquals("2", stats.binding.serviceText.text.toString())
        assertEquals("5.5 km", stats.binding.distanceText.text.toString())
    }

    @Test
    fun noRidesGiveTheEmptyState() {
        val stats = open()
        // A state byte of 1 is what the empty-state view holds once the screen has found no rides.
        TestBackend.waitFor("empty state") { stats.binding.emptyState.state == 1.toByte() }
        assertTrue(stats.binding.tabDate.isEnabled)
    }

    @Test
    fun payoutRequestIsSent() {
        // A 40 USD wallet gives the payout a balance to request.
        TestBackend.input("wallet", "currency" to "USD", "amount" to 40)
        val stats = open()
        stats.binding.buttonPaymentRequest.performClick()
        TestBackend.waitFor("sent") { alertText() == "Your payout request was sent." }
        // The recorded transaction must be a withdrawal of the whole balance, an amount of -40.
        assertEquals(0.0, TestBackend.state().getJSONArray("transactions").getJSONObject(0).getDouble("amount") + 40, 1e-9)
    }

    @Test
    fun refusedPayoutShowsTheError() {
        val stats = open()
        // With no wallet in the backend, the payout is refused and the dialog shows some other
        // message.
        stats.binding.buttonPaymentRequest.performClick()
        TestBackend.waitFor("refused") { alertText() != null }
        assertNotEquals("Your payout request was sent.", alertText())
    }

    @Test
    fun distancesBelowAKilometreAreInMetres() {
        // Below 1000 the value is whole metres; from 1000 up it is kilometres with one decimal, so
        // 12345 gives 12.3 km.
        assertEquals("999 m", DistanceFormatter.format(999))
        assertEquals("1.0 km", DistanceFormatter.format(1000))
        assertEquals("12.3 km", DistanceFormatter.format(12345))
    }
}
