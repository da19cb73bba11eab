/*
 * Rebuilds MainActivity's request cards from a socket reply for the driver's request list. A
 * Success whose body is a JSONArray is decoded with Moshi into Request objects. On the main
 * dispatcher, the connection switch is then turned on and a new RequestsFragmentPagerAdapter over
 * that list is attached to the view pager. A decode failure turns the switch off. A non-array body
 * or an Error reply builds a response through createError, and the variant returned decides
 * between filling the pager and turning the switch off. The class implements the function type
 * itself, so an instance serves directly as the callback.
 */
package com.valtedor.app.driver.activities.main

import android.util.Log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.driver.activities.main.adapters.RequestsFragmentPagerAdapter

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

class RequestRefreshCallback(private val activity: MainActivity): (RemoteResponse<Any, SocketClientError>) -> Unit {
    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> {
                // Only a JSONArray body is decoded, and any other body type, such as a JSONObject
                // or a string, takes the else branch.
                when (result.body) {
                    is JSONArray -> {
                        try {
                            // Generic types are erased at runtime, so the List<Request> type is
                            // built explicitly for Moshi to choose a list adapter with Request
                            // elements.
                            val type: Type = Types.newParameterizedType(List::class.java, Request::class.java)
                            val adapter: JsonAdapter<Any> = Adapters.moshi.adapter(type)
                            // The adapter is typed Any, so the decoded value must be cast; a JSON
                            // array holding two request objects becomes a two-element list.
                            @Suppress("UNCHECKED_CAST")
                            val requests: ArrayList<Request> = adapter.fromJson(result.body.toString()) as ArrayList<Request>

                            // Android views may only be changed on the main thread, so the UI work
                            // is posted there while decoding stays on the calling thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                activity.binding.switchConnection.isChecked = true
                                // A fresh adapter replaces the previous one on each successful
                                // refresh, so the pages follow the latest list rather than an
                                // older one.
                                activity.requestCardsAdapter = RequestsFragmentPagerAdapter(activity.supportFragmentManager, requests)
                                activity.binding.requestsViewPager.apply {
                                    this.adapter = activity.requestCardsAdapter
                                    // Keeps up to three pages on each side of the visible card
                                    // alive instead of recreating them while swiping.
                                    offscreenPageLimit = 3
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Failed to decode array", e.message!!)

                            // Any exception thrown while building the adapter, decoding or casting
                            // lands in this catch, and the switch is turned off on the main
                            // thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                activity.binding.switchConnection.isChecked = false
                            }
                        }
                    }

                    else -> {
                        GlobalScope.launch(Dispatchers.Main) {
                            // The branch taken depends only on the variant createError returns for
                            // FailedEncoding; the original body is not read here.
                            when (val response = RemoteResponse.createError<ArrayList<Request>, RemoteError>(RemoteError(ErrorStatus.FailedEncoding))) {
                                is RemoteResponse.Success -> {
                                    activity.binding.switchConnection.isChecked = true
                                    activity.requestCardsAdapter = RequestsFragmentPagerAdapter(activity.supportFragmentManager, response.body)
                                    activity.binding.requestsViewPager.apply {
                                        adapter = activity.requestCardsAdapter
                                        offscreenPageLimit = 3
                                    }
                                }

                                is RemoteResponse.Error -> {
                                    activity.binding.switchConnection.isChecked = false
                                }
                            }
                        }
                    }
                }
            }

            is RemoteResponse.Error -> {
                // The incoming SocketClientError is not inspected; every failed reply is mapped to
                // ErrorStatus.Networking before the variant is matched.
                when (val response = RemoteResponse.createError<ArrayList<Request>, RemoteError>(RemoteError(ErrorStatus.Networking))) {
                    is RemoteResponse.Success -> {
                        activity.binding.switchConnection.isChecked = true
                        activity.requestCardsAdapter = RequestsFragmentPagerAdapter(activity.supportFragmentManager, response.body)
                        activity.binding.requestsViewPager.apply {
                            adapter = activity.requestCardsAdapter
                            offscreenPageLimit = 3
                        }
                    }

                    is RemoteResponse.Error -> {
                        activity.binding.switchConnection.isChecked = false
                    }
                }
            }
        }
    }
}
