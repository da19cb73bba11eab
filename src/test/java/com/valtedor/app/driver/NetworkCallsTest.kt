/*
 * Drives the app's HTTP and socket request classes against the local test backend after a fresh
 * sign-in. It covers registration, chat, history, complaints, payment methods and the cash-payment
 * finish. It also checks how replies of the wrong shape, or calls made with no socket, become
 * RemoteError statuses. Every call goes through the call helper, which captures the completion
 * handler's reply and pumps the main looper until it arrives. acceptRide puts the driver online,
 * has the backend create a request and accepts it, so ride tests start from an accepted ride.
 */
package com.valtedor.app.driver

import com.valtedor.app.common.models.ChatMessage
import com.valtedor.app.common.models.PaymentGateway
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.AvailablePaymentMethods
import com.valtedor.app.common.networking.socket.GetCurrentRequestInfo
import com.valtedor.app.common.networking.socket.GetMessages
import com.valtedor.app.common.networking.socket.GetRequestHistory
import com.valtedor.app.common.networking.socket.HideHistoryItem
import com.valtedor.app.common.networking.socket.SendMessage
import com.valtedor.app.common.networking.socket.WriteComplaint
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.driver.networking.http.GetRegisterInfo
import com.valtedor.app.driver.networking.http.Register
import com.valtedor.app.driver.networking.http.RegistrationInfo
import com.valtedor.app.driver.networking.socket.AcceptOrder
import com.valtedor.app.driver.networking.socket.Arrived
import com.valtedor.app.driver.networking.socket.Finish
import com.valtedor.app.driver.networking.socket.FinishResult
import com.valtedor.app.driver.networking.socket.PaidInCash
import com.valtedor.app.driver.networking.socket.Start
import com.valtedor.app.driver.networking.socket.UpdateStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The calls no screen makes and how SocketRequest decodes replies. */
@RunWith(RobolectricTestRunner::class)
class NetworkCallsTest {
    /**
     * Read on each access, so it reflects the token the latest signIn stored; the !! fails the
     * test if none was stored.
     */
    private val token get() = Preferences(RuntimeEnvironment.getApplication()).token!!

    /**
     * Each test starts from an emptied backend with a signed-in driver and a connected socket.
     */
    @Before
    fun setUp() = TestBackend.signIn()

    /** Runs one call through the app's request class and hands back its reply. */
    private fun <T> call(what: String, send: ((RemoteResponse<T, *>) -> Unit) -> Unit): RemoteResponse<T, *> {
        // The handler sets reply while TestBackend.waitFor runs the main looper, so the reply is
        // read on the same thread that set it. The label only names the wait in a timeout message.
        var reply: RemoteResponse<T, *>? = null
        send { reply = it }
        TestBackend.waitFor(what) { reply != null }
        return reply!!
    }

    /**
     * An Error reply makes the cast throw, so any test that reads a body fails on a server error.
     */
    private fun <T> RemoteResponse<T, *>.body() = (this as RemoteResponse.Success).body

    private fun acceptRide(paymentMode: String = "cash"): Request {
        // The driver goes online first, then the backend creates a request with the given payment
        // mode, and that request is accepted by the id the backend returns.
        call<Any>("online") { UpdateStatus(true).execute(completionHandler = it) }
        val id = TestBackend.input("request", "paymentMode" to paymentMode).getLong("id")
        return call<Request>("accept") { AcceptOrder(id).execute(completionHandler = it) }.body()
    }

    @Test
    fun registrationInfoAndRegisterGoOverHttp() {
        val info = call<RegistrationInfo>("info") { GetRegisterInfo(token).execute(completionHandler = it) }.body()
        // The mobile number is the one signIn logged in with.
        assertEquals(15550100L, info.driver.mobileNumber)
        assertEquals("Standard", info.services.single().title)
        // Here body() only asserts success; the changed first name is then checked in the
        // backend's own state.
        call<EmptyClass>("register") { Register(token, info.driver.copy(firstName = "Ada", email = "ada@example.org")).execute(completionHandler = it) }.body()
        assertEquals("Ada", TestBackend.driver().getString("firstName"))
    }

    @Test
    fun chatMessagesComeBackWithTheirSender() {
        val ride = acceptRide()
        val sent = call<ChatMessage>("send") { SendMessage("On my way").execute(completionHandler = it) }.body()
        assertEquals("On my way", sent.text)
        // executeArray is the list form of a call; the message list is checked by content, while
        // the send reply is checked by text.
        val messages = call<ArrayList<ChatMessage>>("messages") { GetMessages().executeArray(completionHandler = it) }.body()
        assertEquals(listOf("On my way"), messages.map { it.content })
        // The server's sentBy resolves user to the ride's driver, and sentBy r resolves it to the
        // rider. assertSame shows user hands back the request's own objects.
        assertSame(ride.driver, messages.single().copy(request = ride).user)
        assertSame(ride.rider, messages.single().copy(request = ride, sentBy = "r").user)
    }

    @Test
    fun historyComplaintsAndPaymentMethods() {
        val ride = acceptRide()
        // Right after accepting, the history holds exactly that ride.
        assertEquals(listOf(ride.id), call<ArrayList<Request>>("history") { GetRequestHistory().executeArray(completionHandler = it) }.body().map { it.id })
        call<EmptyClass>("complaint") { WriteComplaint(ride.id, "Late", "The rider was late").execute(completionHandler = it) }.body()
        assertEquals("Late", TestBackend.state().getJSONArray("complaints").getJSONObject(0).getString("subject"))
        // Hiding the ride removes it from later history replies.
        call<EmptyClass>("hide") { HideHistoryItem(ride.id).execute(completionHandler = it) }.body()
        assertEquals(0, call<ArrayList<Request>>("history") { GetRequestHistory().executeArray(completionHandler = it) }.body().size)
        // The gateway is added to the backend directly, just before the list is fetched.
        TestBackend.input("gateway", "title" to "Card", "type" to "Stripe")
        assertEquals("Card", call<ArrayList<PaymentGateway>>("methods") { AvailablePaymentMethods().executeArray(completionHandler = it) }.body().single().title)
    }

    @Test
    fun paidInCashFinishesARideWaitingForPayment() {
        // A postpay ride is used so that finishing leaves it waiting for payment instead of
        // closing it.
        acceptRide("postpay")
        call<Request>("arrived") { Arrived().execute(completionHandler = it) }.body()
        call<Request>("start") { Start().execute(completionHandler = it) }.body()
        // For this postpay ride the finish reply's status is false; only PaidInCash afterwards
        // moves the backend ride to Finished.
        assertFalse(call<FinishResult>("finish") { Finish(null, 1200, "[]").execute(completionHandler = it) }.body().status)
        call<EmptyClass>("paid") { PaidInCash().execute(completionHandler = it) }.body()
        assertEquals("Finished", TestBackend.rides().getJSONObject(0).getString("status"))
    }

    @Test
    fun decodingRules() {
        // An error payload becomes the server's error.
        val noRide = call<CurrentRequestResult>("no ride") { GetCurrentRequestInfo().execute(completionHandler = it) }
        // With no current ride, the server's own NotFound status reaches the caller unchanged.
        assertEquals(ErrorStatus.NotFound, ((noRide as RemoteResponse.Error).error as RemoteError).status)
        // A body of another shape fails to decode.
        val array = call<CurrentRequestResult>("array") { GetRequestHistory().execute(completionHandler = it) }
        // History replies with a list, so reading it as a single object gives FailedEncoding.
        assertEquals(ErrorStatus.FailedEncoding, ((array as RemoteResponse.Error).error as RemoteError).status)
        // The reverse case: an object reply read through executeArray also gives FailedEncoding.
        val objectAsArray = call<ArrayList<Request>>("object") { GetCurrentRequestInfo().executeArray(completionHandler = it) }
        assertEquals(ErrorStatus.FailedEncoding, ((objectAsArray as RemoteResponse.Error).error as RemoteError).status)
        // Without a socket the call is a networking error.
        SocketNetworkDispatcher.instance.socket?.close()
        SocketNetworkDispatcher.instance.socket = null
        val offline = call<CurrentRequestResult>("offline") { GetCurrentRequestInfo().execute(completionHandler = it) }
        assertEquals(ErrorStatus.Networking, ((offline as RemoteResponse.Error).error as RemoteError).status)
    }
}
