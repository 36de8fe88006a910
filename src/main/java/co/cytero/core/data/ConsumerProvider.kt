package co.cytero.core.data

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Consumer
import io.reactivex.Single

/** The site's settings, fetched once they are first asked for and then kept. */
interface ConsumerProvider {
    val consumer: Single<Consumer>

    class Impl(private val dataRepository: IDataRepository) : ConsumerProvider {

        @Volatile
        private var cached: Consumer? = null

        // A failed fetch is not kept: the next subscriber asks again.
        override val consumer: Single<Consumer> = Single.defer {
            cached?.let { Single.just(it) } ?: dataRepository.getConsumer().doOnSuccess { cached = it }
        }
    }
}
