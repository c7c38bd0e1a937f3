// Stand-in for Timber, which is served only as an AAR: the three calls the library makes,
// printed through android.util.Log.
package timber.log

import android.util.Log

/**
 * Always logs, under tag Auth; real Timber needs planted trees.
 */
object Timber {
    private const val TAG = "Auth"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
