/*
 * Logs any coroutine failure that reaches this handler through AppLogger, wrapped in a new
 * Exception, with a fixed key and a text naming the exception and its context.
 */
package com.weldalia.authentication.data.api.interceptor

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.AppLogger

class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    AppLogger.logError(Exception(exception), mapOf(
      Pair("Key", "RequestTokenInterceptor.handler()"),
      Pair("Value", "Problem with Coroutine caused by $exception in context $context")
    ))
  }
}
