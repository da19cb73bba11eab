/*
 * Declares a public class with no fields, methods or behavior.
 */
package com.valtedor.app.driver;

public class DataBindingInfo {
}
