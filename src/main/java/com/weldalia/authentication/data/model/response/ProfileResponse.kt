/*
 * Parsed profile answer in which every level is nullable, so a missing object leaves every value
 * under it null. For example, tmnId sits under refs, ascendData and trueMoneyData, and thaiIdLink
 * sits under refs, trueCorpData and trueIdData.
 */
package com.weldalia.authentication.data.model.response

data class ProfileResponse(
    val avatar: String?,
    val displayName: String?,
    val loginByAccount: String?,
    val regDate: String?,
    val trueId: TrueId?,
    val refs: Refs?
) {
    data class TrueId(val email: String?, val mobile: String?)

    data class Refs(val ascendData: AscendData?, val trueCorpData: TrueCorpData?)

    data class AscendData(val trueMoneyData: TrueMoneyData?)

    data class TrueMoneyData(
        val tmnId: String?,
        val createdAt: String?,
        val updatedAt: String?,
        val status: String?
    )

    data class TrueCorpData(val trueIdData: TrueIdData?)

    data class TrueIdData(val thaiIdLink: String?)
}
