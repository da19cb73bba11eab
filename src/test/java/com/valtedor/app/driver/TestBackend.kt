/*
 * Starts the Node server in stubs/backend once per JVM, on the port of BackendSettings.url. Tests
 * reset, seed and read its state through its _test endpoints over plain HTTP POST. It drives
 * Robolectric's main looper so the app's replies are delivered while a test waits. signIn is the
 * usual entry point: it resets the server and the socket, logs in over HTTP, stores the token and
 * driver in Preferences and connects the socket, returning only once the socket exists.
 */
package com.valtedor.app.driver

import android.os.Looper
import com.valtedor.app.common.networking.BackendSettings
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.driver.networking.http.Login
import com.valtedor.app.driver.networking.http.LoginResult
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the backend stand-in (stubs/backend) at the address the build's backend.url setting gives,
 * and lets tests put input into it.
 */
object TestBackend {
    /**
     * Kept so start launches the server only once and the shutdown hook can stop it.
     */
    private var process: Process? = null

    fun start() {
        if (process != null) return
        // Only the port is taken from the setting; the server is always launched locally on that
        // port.
        val port = URL(BackendSettings.url).port
        // Output and errors both go to target/backend.log; both paths are relative to the test
        // run's working directory.
        process = ProcessBuilder("node", "server.js").directory(File("stubs/backend"))
            .also { it.environment()["PORT"] = port.toString() }
            .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        // Polls the state endpoint every 100 ms for up to 15 seconds; the first POST that succeeds
        // means the server is listening.
        val deadline = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < deadline) {
            if (runCatching { post("_test/state") }.isSuccess) return
            Thread.sleep(100)
        }
        error("the backend stand-in did not start")
    }

    /** Empties the stand-in and forgets the app's session. */
    fun reset() {
        start()
        post("_test/reset")
        // Dropping the socket makes the next signIn connect anew instead of reusing the previous
        // test's session.
        SocketNetworkDispatcher.instance.socket?.close()
        SocketNetworkDispatcher.instance.socket = null
    }

    fun post(path: String, body: JSONObject = JSONObject()): String {
        val connection = URL(BackendSettings.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // HttpURLConnection throws on inputStream for error codes, so error bodies are read from
        // errorStream and returned like normal ones.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream.bufferedReader().readText()
    }

    /**
     * Each pair becomes a JSON field, and the reply is parsed as the created object, such as a
     * request whose id the tests read back.
     */
    fun input(path: String, vararg fields: Pair<String, Any?>): JSONObject =
        JSONObject(post("_test/$path", JSONObject(fields.toMap())))

    fun state(): JSONObject = JSONObject(post("_test/state"))

    fun rides(): JSONArray = state().getJSONArray("requests")

    /** The signed-in driver as the stand-in holds it. */
    fun driver(): JSONObject = state().getJSONArray("drivers").getJSONObject(0)

    /** Runs the main looper until the condition holds, as the app's replies arrive on it. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // Gives up after 10 seconds. Each pass runs the main looper's queued tasks before testing
        // the condition, then sleeps 20 ms so network threads can post more.
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets the replies to what a screen sent on opening arrive. */
    fun settle(millis: Long = 500) {
        val until = System.currentTimeMillis() + millis
        // Reuses waitFor so the looper keeps running for the whole span.
        waitFor { System.currentTimeMillis() > until }
    }

    /** Signs a driver in and connects the socket, as the start does, for tests of later screens. */
    fun signIn() {
        reset()
        val preferences = Preferences(RuntimeEnvironment.getApplication())
        var done = false
        // The login handler runs on the main looper, so storing the token and connecting the
        // socket happen while waitFor below pumps it.
        Login("signed-in:15550100").execute<LoginResult> {
            val body = (it as RemoteResponse.Success).body
            preferences.token = body.token
            preferences.driver = body.user
            SocketNetworkDispatcher.instance.connect(body.token) { done = true }
        }
        // done alone is not enough; the dispatcher must also hold a socket.
        waitFor("sign-in") { done && SocketNetworkDispatcher.instance.socket != null }
    }
}
