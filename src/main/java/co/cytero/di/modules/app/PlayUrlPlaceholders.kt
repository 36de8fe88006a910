package co.cytero.di.modules.app

import javax.inject.Qualifier

/** The URL placeholders processor of play URLs. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class PlayUrlPlaceholders
