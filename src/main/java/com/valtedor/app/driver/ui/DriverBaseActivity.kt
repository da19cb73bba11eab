/*
 * Base for driver screens: it sends the user back to the splash screen when no socket exists, and
 * stores the current travel request through TravelRepository under the driver app type.
 */
package com.valtedor.app.driver.ui

import android.content.Intent
import android.os.Bundle

import com.valtedor.app.common.components.BaseActivity
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.TravelRepository
import com.valtedor.app.driver.activities.splash.SplashActivity

open class DriverBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a socket connection, restart from the splash screen
        if (SocketNetworkDispatcher.instance.socket == null) {
            startActivity(Intent(this, SplashActivity::class.java))
            // Closing this screen keeps it off the back stack behind the splash screen.
            finish()
        }
    }

    /**
     * Nothing is cached, so each read fetches the request from the repository again.
     */
    var travel: Request?
        get() {
            return TravelRepository.get(this, TravelRepository.AppType.DRIVER)
        }

        set(value) {
            // Assigning null throws NullPointerException.
            TravelRepository.set(this, TravelRepository.AppType.DRIVER, value!!)
        }
}
