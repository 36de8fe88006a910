package co.cytero.core.api.model

/** What videos are played from: a channel or a playlist. */
interface VideoGroup
