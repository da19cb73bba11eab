/*
 * Pairs each status with a code and a message for the user. invoke looks an entry up by its code,
 * so HTTPStatusCode(404) gives NotFound, while an unlisted code such as 302 gives null.
 */
package com.valtedor.app.common.networking.http.interfaces

/**
 * An HTTP status the server answered with, or a failure found by the app itself.
 */
enum class HTTPStatusCode(val code: Int, val localizedDescription: String) {
    BadRequest(400, "The request was not understood"),
    Unauthorized(401, "Sign-in was refused"),
    NotFound(404, "Not found"),
    ServerError(500, "The server failed"),
    Unknown(0, "Unknown error"),
    FailedToDecode(-1, "The reply could not be read");

    companion object {
        operator fun invoke(code: Int): HTTPStatusCode? = values().firstOrNull { it.code == code }
    }
}
