/*
 * Session update contract; the root tokens default to null so callers may omit them.
 */
package auth

interface SessionUpdater {
    fun execute(
        rootAccessToken: String? = null,
        rootRefreshToken: String? = null,
        accessToken: String?,
        refreshToken: String?,
        expiresIn: Int
    )
}
