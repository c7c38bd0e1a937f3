/*
 * Writes the client key and both root tokens as one JSON object, replacing the file each time.
 * hasSavedTokens only checks that the file exists, and clear deletes it.
 */
package file

import com.google.gson.Gson
import java.io.File

/**
 * The root tokens, kept in a file for the client key that saved them.
 */
class FileExternal(private val file: File) {
    fun hasSavedTokens() = file.exists()

    fun saveTokens(clientKey: String, rootAccessToken: String, rootRefreshToken: String) = file.writeText(
        Gson().toJson(
            mapOf("client_key" to clientKey, "root_access_token" to rootAccessToken, "root_refresh_token" to rootRefreshToken)
        )
    )

    fun clear() = file.delete()
}
