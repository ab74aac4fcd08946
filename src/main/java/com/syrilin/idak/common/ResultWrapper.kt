package com.syrilin.idak.common

/**
 * Outcome of a repository call: either the value it produced or the error that stopped it.
 * Callers branch on `is ResultWrapper.Value` / `is ResultWrapper.Error`.
 */
sealed class ResultWrapper<out E, out V> {
    /**
     * The call succeeded. The value may be null, as a response body may be.
     */
    data class Value<out V>(val value: V?) : ResultWrapper<Nothing, V>()

    data class Error<out E>(val error: E) : ResultWrapper<E, Nothing>()

    companion object {
        /**
         * Runs the block (suspend calls allowed, as it is inlined) and wraps its result; an
         * Exception thrown inside becomes an Error.
         */
        inline fun <V> build(block: () -> V?): ResultWrapper<Exception, V> = try {
            Value(block())
        } catch (e: Exception) {
            Error(e)
        }

        /**
         * Same as [build].
         */
        inline fun <V> runCatching(block: () -> V?): ResultWrapper<Exception, V> = build(block)
    }
}
