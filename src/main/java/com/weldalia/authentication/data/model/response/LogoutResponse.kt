package com.weldalia.authentication.data.model.response

/**
 * The revoke answer: the library reads only that it came.
 */
class LogoutResponse
