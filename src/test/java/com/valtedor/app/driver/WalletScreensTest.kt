/*
 * Robolectric tests that open the transactions list and the charge-account screen against
 * TestBackend and check both what each screen shows and what it sends back. Every test seeds
 * TestBackend with input before building the screen it needs, then polls with waitFor until the
 * views or TestBackend.state() show the outcome. Charge tests start from chargeScreen, which
 * returns only once a gateway is selected, and either press Pay or call chargeAccount directly
 * with a seeded token. PIN and OTP prompts are answered through answerDialog, which needs each
 * prompt to be a newer dialog than the one before it.
 */
package com.valtedor.app.driver

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.stripe.android.PaymentConfiguration
import com.valtedor.app.common.activities.chargeAccount.ChargeAccountActivity
import com.valtedor.app.common.activities.transactions.TransactionsActivity
import com.valtedor.app.common.models.PaymentGatewayType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Transactions and Charge account against the stand-in, which bills unpaid by default. */
@RunWith(RobolectricTestRunner::class)
class WalletScreensTest {
    @Before
    fun setUp() = TestBackend.signIn()

    /**
     * getLatestDialog gives null when no dialog has been shown; the nullable cast lets that null
     * through, but a latest dialog that is not an AlertDialog throws ClassCastException.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun transactions(): TransactionsActivity = Robolectric.buildActivity(TransactionsActivity::class.java).setup().get()

    @Test
    fun transactionsAreListed() {
        TestBackend.input("transaction", "amount" to 25.5, "currency" to "USD", "transactionType" to "Recharge", "details" to "Card")
        TestBackend.input("transaction", "amount" to -5, "currency" to "USD", "transactionType" to "Commission")
        val screen = transactions()
        // The adapter can still be null right after setup, so itemCount is read only once waitFor
        // has seen one, which also keeps the !! below from failing.
        TestBackend.waitFor("list") { screen.binding.recyclerView.adapter != null }
        assertEquals(2, screen.binding.recyclerView.adapter!!.itemCount)
        // RecyclerView creates its rows only during layout, so the test measures and lays it out
        // itself: 0 as a measure spec is UNSPECIFIED with size 0, and the 1000 by 2000 bounds must
        // fit both rows for getChildAt(0) and getChildAt(1) to exist.
        screen.binding.recyclerView.measure(0, 0)
        screen.binding.recyclerView.layout(0, 0, 1000, 2000)
        val texts = (0 until 2).map { screen.binding.recyclerView.getChildAt(it).findViewById<TextView>(R.id.typeText).text.toString() }
        // Compared as sets, so the order of the rows is not checked.
        assertEquals(setOf("Recharge", "Commission"), texts.toSet())
    }

    @Test
    fun noTransactionsGiveTheEmptyStateAndARefusalTheErrorState() {
        val empty = transactions()
        // state is the byte the screen last passed to invokeState, so the wait ends as soon as the
        // screen has put the list into that state.
        TestBackend.waitFor("empty") { empty.binding.recyclerView.state == 1.toByte() }
        // Seeded only after the first screen has reached its state, so the failure can only reach
        // the second screen's request.
        TestBackend.input("fail", "event" to "GetTransactions", "status" to "Unknown", "message" to "down")
        val refused = transactions()
        TestBackend.waitFor("error") { refused.binding.recyclerView.state == 2.toByte() }
    }

    private fun chargeScreen(): ChargeAccountActivity {
        TestBackend.input("gateway", "title" to "Card", "type" to "Stripe", "publicKey" to "pk_test_standin")
        TestBackend.input("wallet", "currency" to "EUR", "amount" to 12)
        val screen = Robolectric.buildActivity(ChargeAccountActivity::class.java).setup().get()
        // Waiting for a selected gateway lets every caller use selectedPayment!! and pay at once.
        TestBackend.waitFor("wallet") { screen.selectedPayment != null }
        return screen
    }

    @Test
    fun walletShowsBalancesAndGateways() {
        val screen = chargeScreen()
        // The seeded amount 12 in EUR must come out with the euro sign and two decimals: 12 gives
        // "€12.00".
        assertEquals("Balance: €12.00", screen.binding.walletText.text.toString())
        assertEquals(PaymentGatewayType.Stripe, screen.selectedPayment!!.type)
        // One gateway was seeded, so exactly one entry is expected.
        assertEquals(1, screen.binding.gatewayGroup.childCount)
    }

    @Test
    fun cardPaymentAsksTheStandInForAClientSecret() {
        val screen = chargeScreen()
        screen.binding.amountInput.setText("15")
        screen.binding.buttonPay.performClick()
        // The wait ends once the payments object holds at least one key, that is, once a client
        // secret has been requested.
        TestBackend.waitFor("client secret") { TestBackend.state().getJSONObject("payments").length() > 0 }
        TestBackend.settle()
        // The publishable key must be the publicKey of the seeded gateway.
        assertEquals("pk_test_standin", PaymentConfiguration.getInstance(screen).publishableKey)
        // Typing "15" must be sent in minor units: 15 × 100 = 1500. keys() has no fixed order, so
        // taking its first key is exact only while a single payment has been recorded.
        assertEquals(1500, TestBackend.state().getJSONObject("payments").let { it.getJSONObject(it.keys().next()) }.getInt("amount"))
    }

    @Test
    fun paidTopUpClosesWithResultOk() {
        val screen = chargeScreen()
        TestBackend.input("payment", "token" to "tok_paid", "paid" to true)
        // Calls chargeAccount straight with the seeded token instead of going through the Pay
        // button.
        screen.chargeAccount(15.0, "tok_paid")
        // Checked right after the call returns, before the wait, so chargeAccount must raise the
        // flag before it returns.
        assertTrue(screen.binding.waitingForPayment)
        TestBackend.waitFor("closed") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    private fun answerDialog(code: String) {
        val earlier = alert()
        // The identity check against the earlier dialog makes the wait skip the prompt that was
        // just answered, so each call handles a new prompt; text1 is the app's own field id, not
        // android.R's.
        TestBackend.waitFor("dialog") { alert() !== earlier && alert()?.findViewById<TextInputEditText>(R.id.text1) != null }
        val dialog = alert()!!
        dialog.findViewById<TextInputEditText>(R.id.text1)!!.setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun pinRequiredAsksForThePinAndSendsItAgain() {
        val screen = chargeScreen()
        TestBackend.input("payment", "token" to "tok_pin", "paid" to true, "pinRequired" to true)
        screen.chargeAccount(15.0, "tok_pin")
        // The empty answer has to bring up a second prompt, or the next answerDialog never sees a
        // newer dialog and its wait fails.
        answerDialog("")
        answerDialog("1234")
        TestBackend.waitFor("closed") { screen.isFinishing }
        // org.json's getInt reads 1234 whether the PIN was sent as a number or as a numeric
        // string.
        assertEquals(1234, TestBackend.state().getJSONObject("lastTopUp").getInt("pin"))
    }

    @Test
    fun otpRequiredSendsTheCodeWithTheErrorsMessage() {
        val screen = chargeScreen()
        TestBackend.input("payment", "token" to "tok_otp", "paid" to true, "otpRequired" to true)
        screen.chargeAccount(15.0, "tok_otp")
        answerDialog("")
        answerDialog("5678")
        TestBackend.waitFor("closed") { screen.isFinishing }
        val topUp = TestBackend.state().getJSONObject("lastTopUp")
        assertEquals(5678, topUp.getInt("otp"))
        // The transactionId field of the top-up is expected to carry the text of the error message
        // rather than an id.
        assertEquals("Enter the code sent to your phone", topUp.getString("transactionId"))
    }

    @Test
    fun unpaidTopUpShowsTheErrorAndStays() {
        val screen = chargeScreen()
        // No payment is seeded for this token, so the top-up goes unpaid.
        screen.chargeAccount(15.0, "tok_never_paid")
        TestBackend.waitFor("alert") { alert()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The payment was not made" }
        assertFalse(screen.isFinishing)
        // The screen must stay open and also drop its waiting flag once the error is shown.
        assertFalse(screen.binding.waitingForPayment)
    }
}
