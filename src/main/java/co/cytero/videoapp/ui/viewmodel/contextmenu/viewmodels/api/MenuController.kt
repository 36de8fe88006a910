/*
 * Contract for a context menu's logic: the view reports dismissal and item clicks, and observes an
 * optional item list and close events.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api

import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem

import com.gojuno.koptional.Optional

import io.reactivex.Observable

interface MenuController {

    fun dismissed()

    fun onItemClicked(item: ContextItem)

    fun getItems(): Observable<Optional<List<ContextItem>>>

    fun getClose(): Observable<Unit>
}
