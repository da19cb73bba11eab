/*
 * initializeToolbar makes the layout's toolbar the action bar, with a title and an up arrow, and
 * up then finishes the screen.
 */
package com.valtedor.app.common.components

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valtedor.app.common.R

/**
 * The base of every screen: a toolbar as the action bar, with a way back.
 */
open class BaseActivity : AppCompatActivity() {

    fun initializeToolbar(@StringRes titleRes: Int) {
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        supportActionBar?.setTitle(titleRes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this screen and returns to whatever started it.
        finish()
        return true
    }
}
