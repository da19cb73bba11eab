/*
 * Loads the user's transaction history over a socket request and shows it in a list that switches
 * between loading, empty, error and normal displays. onCreate registers a display for each
 * non-normal state, shows the loading state, then dispatches GetTransactions. The callback decodes
 * a JSON array body into Transaction models with the shared Moshi instance and wraps the outcome
 * in a RemoteResponse again. An empty list shows the empty state, a non-empty list is handed to
 * presentTransactions, and a decoding or network failure shows the error state.
 */
package com.valtedor.app.common.activities.transactions

import android.os.Bundle
import android.util.Log

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtedor.app.common.R
import com.valtedor.app.common.components.BaseActivity
import com.valtedor.app.common.databinding.ActivityTransactionsBinding
import com.valtedor.app.common.activities.transactions.adapters.TransactionsRecyclerViewAdapter
import com.valtedor.app.common.models.Transaction
import com.valtedor.app.common.networking.socket.GetTransactions
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.networking.socket.interfaces.SocketRequest
import com.valtedor.app.common.utils.Adapters
import com.tylersuehr.esr.ContentItemLoadingStateFactory
import com.tylersuehr.esr.ImageTextStateDisplay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

import java.lang.reflect.ParameterizedType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

/**
 * Activity for presenting the [Transaction] history
 */
class TransactionsActivity : BaseActivity() {
    /**
     * Assigned as the first step after super.onCreate, so any access before that point throws
     * because the property is lateinit.
     */
    lateinit var binding: ActivityTransactionsBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates activity_transactions, sets it as the content view and returns the generated
        // binding that every later step reaches the list through.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_transactions)

        initializeToolbar(R.string.drawer_transactions)

        // Each state key gets its display here, before the first invokeState call, so that every
        // key invoked later has a display to show.
        binding.recyclerView.setStateDisplay(STATE_LOADING, ContentItemLoadingStateFactory.newListLoadingState(this))

        // The empty display pairs the empty_state image with the empty-state title and message
        // strings.
        binding.recyclerView.setStateDisplay(
            STATE_EMPTY,
            ImageTextStateDisplay(
                this,
                R.drawable.empty_state,
                getString(R.string.empty_state_title),
                getString(R.string.empty_state_message)
            )
        )

        // The error display reuses the same image and changes only the title and message strings.
        binding.recyclerView.setStateDisplay(
            STATE_ERROR,
            ImageTextStateDisplay(
                this,
                R.drawable.empty_state,
                getString(R.string.empty_state_error_title),
                getString(R.string.empty_state_error_message)
            )
        )

        // Loading is shown before the request is sent and stays until the callback picks the
        // empty, normal or error state.
        binding.recyclerView.invokeState(STATE_LOADING)

        // The request supplies the event name and parameters, and the trailing lambda receives the
        // RemoteResponse for that event.
        val request: SocketRequest = GetTransactions()
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params) {
            when (it) {
                is RemoteResponse.Success -> {
                    // Only a JSONArray body is decoded; any other body type falls through to the
                    // else branch, which shows the error state.
                    if (it.body is JSONArray) {
                        /** Tries to decode the response body and if successful presents the models, otherwise handles the error [ErrorStatus.FailedEncoding] */
                        try {
                            // Moshi needs the generic element type spelled out at runtime, so
                            // List<Transaction> is built reflectively instead of passing
                            // List::class alone.
                            val type: ParameterizedType = Types.newParameterizedType(
                                List::class.java,
                                Transaction::class.java
                            )
                            val adapter: JsonAdapter<List<Transaction>> = Adapters.moshi
                                .adapter<List<Transaction>>(type)
                            // The array is turned back into text and parsed by the adapter, so a
                            // parse failure or a failed cast here jumps to the catch block.
                            val models = adapter.fromJson(it.body.toString()) as ArrayList<Transaction>?
                            GlobalScope.launch(Dispatchers.Main) {
                                // Wrapping the decoded list as a success means the Success branch
                                // is the one taken: for example, an empty array "[]" shows
                                // STATE_EMPTY, while two transactions show STATE_NORMAL and fill
                                // the list.
                                when (val modelResponse = RemoteResponse.createSuccess<_, RemoteError>(models!!)) {
                                    is RemoteResponse.Success -> {
                                        if (modelResponse.body.isEmpty())
                                            binding.recyclerView.invokeState(STATE_EMPTY)
                                        else {
                                            binding.recyclerView.invokeState(STATE_NORMAL)
                                            presentTransactions(modelResponse.body)
                                        }
                                    }
                                    is RemoteResponse.Error -> {
                                        binding.recyclerView.invokeState(STATE_ERROR)
                                    }
                                }
                            }
                        } catch (e: Exception) { // Catches the encoding error and handles it as an error response
                            Log.e("Failed to decode array", e.message!!)
                            GlobalScope.launch(Dispatchers.Main) {
                                // The response is built as an error with FailedEncoding, so its
                                // Error branch runs and the list shows STATE_ERROR.
                                when (val errorResponse = RemoteResponse.createError<Any, _>(RemoteError(status = ErrorStatus.FailedEncoding))) {
                                    is RemoteResponse.Success -> {
                                        if ((errorResponse.body as ArrayList<*>).isEmpty())
                                            binding.recyclerView.invokeState(STATE_EMPTY)
                                        else {
                                            binding.recyclerView.invokeState(STATE_NORMAL)
                                            presentTransactions(errorResponse.body as List<Transaction>)
                                        }
                                    }
                                    is RemoteResponse.Error -> {
                                        binding.recyclerView.invokeState(STATE_ERROR)
                                    }
                                }
                            }
                        }
                    } else {
                        // A body that is not an array is handled as an encoding error
                        GlobalScope.launch(Dispatchers.Main) {
                            // A non-array body gets the same FailedEncoding error response, so
                            // this path also ends in STATE_ERROR.
                            when (val errorResponse = RemoteResponse.createError<Any, _>(RemoteError(status = ErrorStatus.FailedEncoding))) {
                                is RemoteResponse.Success -> {
                                    if ((errorResponse.body as ArrayList<*>).isEmpty())
                                        binding.recyclerView.invokeState(STATE_EMPTY)
                                    else {
                                        binding.recyclerView.invokeState(STATE_NORMAL)
                                        presentTransactions(errorResponse.body as List<Transaction>)
                                    }
                                }
                                is RemoteResponse.Error -> {
                                    binding.recyclerView.invokeState(STATE_ERROR)
                                }
                            }
                        }
                    }
                }
                is RemoteResponse.Error -> {
                    // A failure reported by the dispatcher becomes a Networking error and shows
                    // STATE_ERROR; unlike the branches above, this one calls invokeState directly
                    // in the callback instead of launching on Dispatchers.Main.
                    when (val errorResponse = RemoteResponse.createError<Any, _>(RemoteError(status = ErrorStatus.Networking))) {
                        is RemoteResponse.Success -> {
                            if ((errorResponse.body as ArrayList<*>).isEmpty())
                                binding.recyclerView.invokeState(STATE_EMPTY)
                            else {
                                binding.recyclerView.invokeState(STATE_NORMAL)
                                presentTransactions(errorResponse.body as List<Transaction>)
                            }
                        }
                        is RemoteResponse.Error -> {
                            binding.recyclerView.invokeState(STATE_ERROR)
                        }
                    }
                }
            }
        }
    }

    /** Presents the Transactions from a response in the RecyclerView */
    private fun presentTransactions(transactions: List<Transaction>) {
        // Each call builds a new adapter around the given list and a new vertical layout manager,
        // so calling it again replaces the earlier contents instead of appending to them.
        val adapter = TransactionsRecyclerViewAdapter(transactions)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        // Tells the RecyclerView that its own size does not change when the adapter's contents
        // change.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
    }

    /**
     * Byte keys shared by the setStateDisplay registrations and the invokeState calls; a display
     * is found by key value, so each state needs its own value.
     */
    private companion object {
        /** States of the EmptyStateRecyclerView */
        const val STATE_LOADING: Byte = 0
        const val STATE_EMPTY: Byte = 1
        const val STATE_ERROR: Byte = 2
        /**
         * No display is registered for STATE_NORMAL in onCreate; it is invoked just before
         * presentTransactions attaches the adapter.
         */
        const val STATE_NORMAL: Byte = 3
    }
}
