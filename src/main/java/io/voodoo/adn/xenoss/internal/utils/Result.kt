/*
 * A value or an error; Nothing lets either case fit any Result.
 */
package io.voodoo.adn.xenoss.internal.utils

sealed class Result<out S, out F> {
    data class Success<out S>(val value: S) : Result<S, Nothing>()

    data class Failure<out F>(val value: F) : Result<Nothing, F>()
}
