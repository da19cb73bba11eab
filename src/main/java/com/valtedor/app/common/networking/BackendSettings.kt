/*
 * The URL is resolved once, when the object is first used; if backend.properties is missing,
 * loading is skipped and the local default applies. Because url is a var it can be replaced later,
 * and the socket reads it on each connect.
 */
package com.valtedor.app.common.networking

import java.util.Properties

/**
 * The backend's address, shared by HTTP and the socket. It comes from backend.properties, written by
 * the build from its backend.url setting; a backend.url system property takes its place.
 */
object BackendSettings {
    var url: String = System.getProperty("backend.url") ?: Properties().run {
        BackendSettings::class.java.getResourceAsStream("/backend.properties")?.use { load(it) }
        getProperty("backend.url", "http://127.0.0.1:8080/")
    }
}
