/*
 * The result of a remote call, either a Success or an Error. onSuccess and onFailure each run
 * their block only for the matching case and return the same response, so calls chain as
 * r.onSuccess {}.onFailure {}. The create functions are typed as the base class, so one expression
 * can return either case.
 */
package com.valtedor.app.common.networking.socket.interfaces

/**
 * The outcome of a remote call: a Success with its body, or an Error with what went wrong.
 */
sealed class RemoteResponse<out T, out E> {
    class Success<out T, out E>(val body: T) : RemoteResponse<T, E>()
    class Error<out T, out E>(val error: E) : RemoteResponse<T, E>()

    inline fun onSuccess(block: (T) -> Unit): RemoteResponse<T, E> {
        if (this is Success) block(body)
        return this
    }

    inline fun onFailure(block: (E) -> Unit): RemoteResponse<T, E> {
        if (this is Error) block(error)
        return this
    }

    companion object {
        fun <T, E> createSuccess(body: T): RemoteResponse<T, E> = Success(body)
        fun <T, E> createError(error: E): RemoteResponse<T, E> = Error(error)
    }
}
