/*
 * Reasons a socket call can fail, each matched to the server's status by its constant name.
 */
package com.valtedor.app.common.networking.socket.interfaces

/**
 * Why a call failed. The first two are found by the app itself; the others are sent by the server
 * as the "status" of an error reply.
 */
enum class ErrorStatus {
    FailedEncoding,
    Networking,
    NotFound,
    Unauthorized,
    NotOnline,
    OrderAlreadyTaken,
    InsufficientBalance,
    PaymentFailed,
    PINCodeRequired,
    OTPCodeRequired,
    Unknown
}
