package co.cytero.videoapp.remote.config

import io.reactivex.Single

/** The app's settings kept in the remote config. */
interface IRemoteConfig {

    /** The settings last fetched, or the defaults. */
    fun getData(): Settings

    fun fetchAndActivateSettings(): Single<Settings>
}
