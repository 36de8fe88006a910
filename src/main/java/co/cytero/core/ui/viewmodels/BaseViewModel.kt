package co.cytero.core.ui.viewmodels

import androidx.lifecycle.ViewModel
import co.cytero.extenstions.rx2.AddDisposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the view models: it owns what is added to it (`this += d`, `+d`) and disposes it on
 * [dispose], or when an Android owner clears it.
 */
open class BaseViewModel : ViewModel(), Disposable, AddDisposable {
    private val disposables = CompositeDisposable()

    override fun plusAssign(disposable: Disposable) {
        disposables.add(disposable)
    }

    operator fun Disposable.unaryPlus() = plusAssign(this)

    override fun dispose() = disposables.dispose()

    override fun isDisposed() = disposables.isDisposed

    override fun onCleared() = dispose()
}
