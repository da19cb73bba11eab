/*
 * Three lowercase gender constants, with unknown first at ordinal zero.
 */
package com.valtedor.app.common.models

enum class Gender {
    unknown,
    male,
    female
}
