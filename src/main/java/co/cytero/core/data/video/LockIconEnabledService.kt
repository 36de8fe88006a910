/*
 * Holds whether the lock shows. It starts at true and stays so until a backend read or a purchase
 * says otherwise.
 */
package co.cytero.core.data.video

import co.cytero.common.data.subscription.ISubscriptionRepository
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject

/** Keeps [lockIconEnabled] in line with the user's bundles. */
interface LockIconEnabledService : LockIconEnabledSource {

    /** Reads the user's bundles from the backend again. */
    fun update(): Completable

    fun notifyBundlePurchased()

    class Impl(private val subscriptionRepository: ISubscriptionRepository) : LockIconEnabledService {
        override val lockIconEnabled = BehaviorSubject.createDefault(true)

        // An empty bundle list keeps the lock on. A failed read completes quietly and keeps the
        // last value.
        override fun update(): Completable =
            subscriptionRepository.getPurchasedSubscriptions()
                .doOnSuccess { lockIconEnabled.onNext(it.isEmpty()) }
                .ignoreElement()
                .onErrorComplete()

        // Turns the lock off at once, without waiting for update to read the purchase back.
        override fun notifyBundlePurchased() = lockIconEnabled.onNext(false)
    }
}
