/*
 * Names four location states, separating a never-asked permission from a denied one.
 */
package com.valtedor.app.driver.activities.main

enum class LocationState {
  OK,
  LocationDisabled,
  PermissionNotAsked,
  PermissionDenied,
}
