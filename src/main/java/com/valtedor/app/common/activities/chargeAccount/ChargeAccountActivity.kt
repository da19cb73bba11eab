/*
 * Shows the wallet and tops it up by card. onCreate binds the layout and asks for the wallet;
 * showWallet prints the balances, takes the top-up currency from them and builds a radio button
 * per gateway. pay() keeps the typed amount in pendingAmount and asks over HTTP for a Stripe
 * client secret. Stripe's answer comes back through onActivityResult, and a succeeded intent goes
 * to chargeAccount, which asks the socket to credit the wallet. While stripe is null, that answer
 * is ignored.
 */
package com.valtedor.app.common.activities.chargeAccount

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import androidx.databinding.DataBindingUtil
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.StripeIntent
import com.valtedor.app.common.R
import com.valtedor.app.common.components.BaseActivity
import com.valtedor.app.common.databinding.ActivityChargeAccountBinding
import com.valtedor.app.common.models.PaymentGateway
import com.valtedor.app.common.models.PaymentGatewayType
import com.valtedor.app.common.networking.http.GetStripeClientSecret
import com.valtedor.app.common.networking.http.interfaces.HTTPNetworkDispatcher
import com.valtedor.app.common.networking.socket.WalletInfo
import com.valtedor.app.common.networking.socket.WalletInfoResult
import com.valtedor.app.common.networking.socket.WalletTopUp
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.AlerterHelper
import java.text.NumberFormat
import java.util.Currency

/**
 * Shows the wallet's balances and tops it up through one of the payment gateways.
 */
class ChargeAccountActivity : BaseActivity() {
    lateinit var binding: ActivityChargeAccountBinding
    var selectedPayment: PaymentGateway? = null
    var stripe: Stripe? = null
    /**
     * This is the currency of the top-up, replaced by the first sorted wallet item's currency once
     * the wallet arrives.
     */
    var currency: String = "USD"
    private var pendingAmount = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_charge_account)
        initializeToolbar(R.string.drawer_charge_account)
        binding.buttonPay.setOnClickListener { pay() }
        WalletInfo().execute<WalletInfoResult> {
            when (it) {
                is RemoteResponse.Success -> showWallet(it.body)
                is RemoteResponse.Error -> it.error.showAlert(this)
            }
        }
    }

    private fun showWallet(result: WalletInfoResult) {
        val wallet = result.wallet.sortedWith(WalletItemComparator())
        // An empty wallet leaves the currency as it was, and so does a first item whose currency
        // is null.
        wallet.firstOrNull()?.currency?.let { currency = it }
        binding.walletText.text = wallet.joinToString("\n") { item ->
            val format = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(item.currency ?: this@ChargeAccountActivity.currency) }
            getString(R.string.wallet_balance, format.format(item.amount))
        }
        // Cleared first so that a second wallet reply does not add every gateway twice.
        binding.gatewayGroup.removeAllViews()
        result.gateways.forEach { gateway ->
            binding.gatewayGroup.addView(RadioButton(this).apply {
                id = gateway.id
                text = gateway.title
                setOnCheckedChangeListener { _, checked -> if (checked) selectedPayment = gateway }
            })
        }
        // check() fires the first button's listener, so the first gateway becomes selectedPayment
        // without a tap. With no gateways nothing is selected, and pay() then does nothing.
        result.gateways.firstOrNull()?.let { binding.gatewayGroup.check(it.id) }
    }

    /** Pays the amount typed in through the selected gateway: a card gateway confirms the card first. */
    private fun pay() {
        // Empty or non-numeric text ends the call silently.
        val amount = binding.amountInput.text.toString().toDoubleOrNull() ?: return
        val gateway = selectedPayment ?: return
        if (gateway.type != PaymentGatewayType.Stripe) return
        pendingAmount = amount
        // The amount is sent in the currency's smallest unit: 12.5 becomes 1250, and toInt drops
        // any fraction left after multiplying.
        val request = GetStripeClientSecret(gateway.id, (amount * 100).toInt(), currency)
        HTTPNetworkDispatcher.instance.dispatch(request.path, request.params, ChargeAccountCheckoutHandler(this))
    }

    @Deprecated("Stripe hands its confirmation back as an activity result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        stripe?.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                if (result.intent.status == StripeIntent.Status.Succeeded) {
                    // pendingAmount is the amount of the last pay(), and the intent id is what the
                    // server receives as the payment token.
                    chargeAccount(pendingAmount, result.intent.id!!)
                } else {
                    AlerterHelper.showError(this@ChargeAccountActivity, result.intent.lastPaymentError?.message ?: result.intent.status.toString())
                }
            }

            override fun onError(e: Exception) {
                AlerterHelper.showError(this@ChargeAccountActivity, e.message ?: e.toString())
            }
        })
    }

    /** Asks the server to credit the wallet with a payment made; the reply may ask for a PIN or a code. */
    fun chargeAccount(amount: Double, paymentToken: String, pinCode: Int? = null, OTPCode: Int? = null, errorMessage: String? = null) {
        // Disables the pay button and shows the progress, so no second payment can start while
        // this one is being credited.
        binding.waitingForPayment = true
        val request = WalletTopUp(selectedPayment!!.id, currency, paymentToken, amount, pinCode, OTPCode, errorMessage)
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, ChargeAccountResponseHandler(this, amount, paymentToken))
    }
}
