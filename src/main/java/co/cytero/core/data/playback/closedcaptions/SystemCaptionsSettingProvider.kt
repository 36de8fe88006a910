/*
 * Publishes the device's system caption settings as a stream of optional Setting values, built
 * from the caption locale and the enabled flag. Two BehaviorSubjects hold the latest language code
 * and the latest enabled flag. The init block seeds both from the CaptioningManager, then a
 * listener feeds in later changes. The combined stream emits Some only when both values are known;
 * without a CaptioningManager both sources are seeded with None, so subscribers receive None.
 */
package co.cytero.core.data.playback.closedcaptions

import android.content.Context
import android.view.accessibility.CaptioningManager

import co.cytero.extenstions.getCaptioningManager
import co.cytero.extenstions.rx2.Observables

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale

interface SystemCaptionsSettingProvider {
    data class Setting(val langId: String, val enabled: Boolean)

    fun getSystemCaptionLanguage(): Observable<Optional<Setting>>

    class Impl(context: Context) : SystemCaptionsSettingProvider {
        /**
         * Declared before systemCaptionLanguage so the subjects exist when the combined stream is
         * built. As BehaviorSubjects, they replay their latest value to each new subscriber.
         */
        private val languageSource: BehaviorSubject<Optional<String>> = BehaviorSubject.create()
        private val enabledSource: BehaviorSubject<Optional<Boolean>> = BehaviorSubject.create()

        private val systemCaptionLanguage =
                Observables.combineLatest(languageSource, enabledSource) { lang, enabled ->
                    when {
                        // A false enabled flag still gives Some with enabled = false; only a
                        // missing value gives None. For example, a null locale yields None even
                        // while captions are on.
                        lang is Some<String> && enabled is Some<Boolean> -> {
                            Setting(lang.value, enabled.value).toOptional()
                        }
                        else -> None
                    }
                }

        override fun getSystemCaptionLanguage() = systemCaptionLanguage

        /**
         * Seeding both subjects here gives the combined stream a value from each source, so it
         * emits as soon as it is subscribed.
         */
        init {
            val captioningManager = context.getCaptioningManager()

            if (captioningManager != null) {
                // isO3Language gives a three-letter code, e.g. "eng" for an English locale.
                languageSource.onNext(captioningManager.locale?.isO3Language.toOptional())
                enabledSource.onNext(captioningManager.isEnabled.toOptional())

                captioningManager.addCaptioningChangeListener(object : CaptioningManager.CaptioningChangeListener() {
                    override fun onEnabledChanged(enabled: Boolean) {
                        enabledSource.onNext(enabled.toOptional())
                    }

                    override fun onLocaleChanged(locale: Locale?) {
                        languageSource.onNext(locale?.isO3Language.toOptional())
                    }
                })
            } else {
                languageSource.onNext(None)
                enabledSource.onNext(None)
            }
        }
    }
}
