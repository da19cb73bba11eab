package com.valtedor.app.common.utils

/**
 * Turns model values into text for bound layouts; the edit-profile binding holds one.
 */
class Converters
