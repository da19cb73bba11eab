/*
 * The category a service belongs to: an id and a title.
 */
package com.valtedor.app.common.models

data class ServiceCategory(
    val id: Long,
    val title: String
)
