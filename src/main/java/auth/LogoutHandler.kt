package auth

/**
 * Logout contract whose silent-login account deletion flag defaults to false.
 */
interface LogoutHandler {
    fun invoke(isDeleteSilentLoginAccount: Boolean = false)
}
