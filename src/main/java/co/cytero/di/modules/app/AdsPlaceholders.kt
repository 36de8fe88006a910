package co.cytero.di.modules.app

import javax.inject.Qualifier

/** The URL placeholders processor of ad tags. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AdsPlaceholders
