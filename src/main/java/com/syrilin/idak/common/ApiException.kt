/*
 * An Exception that carries only a message, with no cause.
 */
package com.syrilin.idak.common

class ApiException(message: String) : Exception(message)
