package co.cytero.extenstions.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Something that takes disposables and disposes them when it ends. */
interface AddDisposable {
    operator fun plusAssign(disposable: Disposable)
}

/** A disposable container that can be cleared and used again, or disposed for good. */
interface Disposables : Disposable, AddDisposable {
    fun clear()

    class Impl : Disposables {
        private val composite = CompositeDisposable()

        override fun plusAssign(disposable: Disposable) {
            composite.add(disposable)
        }

        override fun clear() = composite.clear()

        override fun dispose() = composite.dispose()

        override fun isDisposed() = composite.isDisposed
    }
}

/** The container of what lives as long as the application. */
interface GlobalDisposable : AddDisposable {

    class Impl : GlobalDisposable {
        private val composite = CompositeDisposable()

        override fun plusAssign(disposable: Disposable) {
            composite.add(disposable)
        }
    }
}

/** Holds one disposable at a time: setting a new one disposes the one before. */
class SwapDisposable : Disposable {
    private var current: Disposable? = null
    private var generation = 0
    private var disposed = false

    /**
     * The previous disposable is disposed before [create] runs. A [set] made while [create] runs
     * (from a result handled synchronously) wins, and what the outer [create] returns is disposed.
     */
    fun set(create: () -> Disposable) {
        val own = ++generation
        current?.dispose()
        current = null
        if (disposed) return
        val created = create()
        if (disposed || own != generation) created.dispose() else current = created
    }

    override fun dispose() {
        disposed = true
        current?.dispose()
        current = null
    }

    override fun isDisposed() = disposed
}

/** A child container added to this one: disposing the parent disposes the child. */
fun AddDisposable.newChildDisposable(): Disposables = Disposables.Impl().also { this += it }

@JvmName("newChildDisposableOf")
fun newChildDisposable(parent: AddDisposable): Disposables = parent.newChildDisposable()

fun AddDisposable.newChildSwapDisposable(): SwapDisposable = SwapDisposable().also { this += it }

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}
