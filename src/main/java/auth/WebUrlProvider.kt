/*
 * Contract for anything that yields a ready web URL, such as the sign-in and sign-up pages.
 */
package auth

interface WebUrlProvider {
    fun getUrl(): String
}
