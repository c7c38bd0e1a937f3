/*
 * Declares a single reset operation that takes no arguments and returns nothing.
 */
package auth

internal interface TokenResetter {
    fun reset()
}
