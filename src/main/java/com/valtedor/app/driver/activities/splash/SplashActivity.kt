/*
 * Decides how the app starts. A token kept in Preferences goes straight to the socket; otherwise
 * Login runs first, and its token and driver are saved before connecting. A connected socket opens
 * MainActivity and closes this screen. A failure at either step shows an alert and leaves this
 * screen open.
 */
package com.valtedor.app.driver.activities.splash

import android.content.Intent
import android.os.Bundle
import com.valtedor.app.common.components.BaseActivity
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.AlerterHelper
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.driver.R
import com.valtedor.app.driver.activities.main.MainActivity
import com.valtedor.app.driver.networking.http.Login
import com.valtedor.app.driver.networking.http.LoginResult
import com.valtedor.app.driver.signin.SignInService

/**
 * The start: signs the driver in when no session is kept, connects the socket with the session's
 * token, then opens the main screen.
 */
class SplashActivity : BaseActivity() {
    val preferences by lazy { Preferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val token = preferences.token
        // A kept token skips Login entirely, so only the socket connect tests it.
        if (token != null) {
            connect(token)
            return
        }
        Login(SignInService.token!!).execute<LoginResult> {
            when (it) {
                is RemoteResponse.Success -> {
                    // Saved before connecting, so the next start takes the kept-token path even if
                    // this connect fails.
                    preferences.token = it.body.token
                    preferences.driver = it.body.user
                    connect(it.body.token)
                }
                is RemoteResponse.Error -> AlerterHelper.showError(this, it.error.localizedDescription)
            }
        }
    }

    private fun connect(token: String) {
        SocketNetworkDispatcher.instance.connect(token) {
            when (it) {
                is RemoteResponse.Success -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing takes the splash off the back stack, so Back from the main screen
                    // does not come here.
                    finish()
                }
                is RemoteResponse.Error -> AlerterHelper.showError(this, it.error.name)
            }
        }
    }
}
