// Stand-in for the phone sign-in service, which is not rebuilt here: it hands over the sign-in token
// of the number the driver signed in with, in the form the backend stand-in accepts.
package com.valtedor.app.driver.signin

object SignInService {
    /** The number this device signed in with; a setting, or a test's own value. */
    var phoneNumber: String = System.getProperty("signin.phone", "15550100")

    /** The token the sign-in service gives for the signed-in number. */
    var token: String? = null
        get() = field ?: "signed-in:$phoneNumber"
}
