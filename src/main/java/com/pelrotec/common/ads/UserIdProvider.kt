package com.pelrotec.common.ads

import io.reactivex.Single

/** The user id that ad and play URLs carry. */
interface UserIdProvider {
    fun provideId(): Single<String>
}
