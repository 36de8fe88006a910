package co.cytero.core.data.network.entity.request

/** The body of a sign-in with e-mail and password from one device. */
data class SignInRequest(val email: String, val password: String, val deviceId: String)
