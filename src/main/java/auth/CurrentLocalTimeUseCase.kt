/*
 * Supplies the clock for token expiry checks; the integer division drops the milliseconds, so
 * 1_234_999 ms gives 1_234.
 */
package auth

class CurrentLocalTimeUseCase {
    /**
     * Epoch seconds, the unit of a JWT's exp.
     */
    fun now(): Long = System.currentTimeMillis() / 1000
}
