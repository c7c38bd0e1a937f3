/*
 * Profile as kept in the session. payload is decoded from the access token by
 * ExtractPayloadRepository, and its exp is in epoch seconds, the unit CurrentLocalTimeUseCase
 * gives. The fields are var so ExtractPayloadUseCase can replace payload in place.
 */
package com.weldalia.authentication.domain.model

data class ProfileModel(
    var payload: PayloadModel? = null,
    var more: MoreModel? = null,
    var ascend: AscendModel? = null
) {
    data class PayloadModel(val sub: String?, val exp: Long)

    data class MoreModel(
        val avatar: String?,
        val displayName: String?,
        val email: String?,
        val loginByAccount: String?,
        val mobile: String?,
        val regDate: String?,
        val thaiIdLink: String?
    )

    data class AscendModel(
        val tmnId: String?,
        val createdAt: String?,
        val updatedAt: String?,
        val status: String?
    )
}
