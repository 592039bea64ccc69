/*
 * The result of an asynchronous SDK call: Success with its value or Fail with its error.
 */
package com.vellazo.common

sealed class Async<out T>(private val value: T?) {
    /** The value of a Success, null otherwise. */
    open operator fun invoke(): T? = value
}

data class Success<out T>(private val value: T) : Async<T>(value) {
    override operator fun invoke(): T = value
}

data class Fail<out T>(val error: Throwable) : Async<T>(null)

/** Transforms the value of a Success and passes a Fail through unchanged. */
fun <T, R> Async<T>.map(transform: (T) -> R): Async<R> = when (this) {
    is Success -> Success(transform(this()))
    is Fail -> Fail(error)
}
