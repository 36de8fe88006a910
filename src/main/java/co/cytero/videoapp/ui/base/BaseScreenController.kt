package co.cytero.videoapp.ui.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A screen's controller, as long-lived as its fragment: what it subscribes ends when the fragment is destroyed. */
abstract class BaseScreenController(fragment: Fragment) {

    private val disposables = CompositeDisposable()

    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disposables.clear()
        })
    }

    protected fun disposeOnDestroy(disposable: Disposable) {
        disposables.add(disposable)
    }
}
