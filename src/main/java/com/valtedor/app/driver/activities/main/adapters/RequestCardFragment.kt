/*
 * Shows one waiting ride request as a pager card and lets the driver take it. newInstance stores
 * the Request as JSON in the fragment's arguments, and onCreateView parses it back, so the card
 * can be rebuilt from its arguments alone. Accept sends an AcceptOrder for the request's id over
 * the shared socket, and OnAcceptResponseHandler, given the hosting MainActivity, handles the
 * reply.
 */
package com.valtedor.app.driver.activities.main.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.DistanceFormatter
import com.valtedor.app.driver.R
import com.valtedor.app.driver.activities.main.MainActivity
import com.valtedor.app.driver.activities.main.OnAcceptResponseHandler
import com.valtedor.app.driver.networking.socket.AcceptOrder
import java.text.NumberFormat
import java.util.Currency

/**
 * The card of one request: where it goes, how far, what it pays, and a way to accept it.
 */
class RequestCardFragment : Fragment() {
    companion object {
        private const val ARG_REQUEST = "request"

        fun newInstance(request: Request) = RequestCardFragment().apply {
            arguments = Bundle().apply { putString(ARG_REQUEST, Adapters.moshi.adapter(Request::class.java).toJson(request)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_request_card, container, false)
        // Both !! hold only for a fragment built by newInstance. The arguments are restored with
        // the fragment when it is recreated, so the JSON round trip keeps the request.
        val request = Adapters.moshi.adapter(Request::class.java).fromJson(requireArguments().getString(ARG_REQUEST)!!)!!
        // The request's currency code picks the symbol and the default locale picks the layout, so
        // a cost of 12.5 can print as $12.50. An unknown code makes Currency.getInstance throw.
        val format = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(request.currency) }
        view.findViewById<TextView>(R.id.addressesText).text = request.addresses.joinToString("\n")
        view.findViewById<TextView>(R.id.distanceText).text =
            getString(R.string.card_distance, DistanceFormatter.format(request.distanceBest))
        view.findViewById<TextView>(R.id.costText).text = format.format(request.costBest)
        view.findViewById<View>(R.id.buttonAccept).setOnClickListener {
            val accept = AcceptOrder(request.id)
            // The cast means the card must be hosted by MainActivity.
            SocketNetworkDispatcher.instance.dispatch(accept.event, accept.params, OnAcceptResponseHandler(requireActivity() as MainActivity))
        }
        return view
    }
}
