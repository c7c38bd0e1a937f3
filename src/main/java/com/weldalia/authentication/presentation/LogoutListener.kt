/*
 * Callback without arguments, called once logout has finished.
 */
package com.weldalia.authentication.presentation

interface LogoutListener {
    fun onCompleted()
}
