/*
 * Results of ValidateJwtUseCase, each with a message string; ACCESS means that no token is stored.
 */
package com.weldalia.authentication.domain.usecase

enum class ValidateCase(val message: String) {
    VALID("ACCESS_TOKEN_VALID"),
    EXPIRE("ACCESS_TOKEN_EXPIRED"),
    INVALID("ACCESS_TOKEN_INVALID"),
    ACCESS("ACCESS_TOKEN_NOT_FOUND")
}
