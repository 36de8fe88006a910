package co.cytero.tvapp.domain.auth

import co.cytero.core.data.auth.AuthService

/** The TV app's way to the sign-in flow. */
interface AuthInteractorTv {

    class Impl(private val authService: AuthService) : AuthInteractorTv
}
