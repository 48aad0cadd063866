package unnamed

import info.zalbebex.pro.mvp.model.entity.AuthCode

/** State of the auth code list. */
data class AuthCodeUiState(
    val codes: List<AuthCode> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isError: Boolean = false,
)
