package co.cytero.testing

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.discover.ShelfViewHolder

/** The phone home's shelves as shown (none before its discover page is in). */
fun MainActivity.shelves(): List<ShelfViewHolder> {
    val list = findViewById<View>(R.id.fragment_container).findViewById<RecyclerView?>(R.id.list) ?: return emptyList()
    return (0 until list.childCount).mapNotNull { list.getChildViewHolder(list.getChildAt(it)) as? ShelfViewHolder }
}

/** Waits until the home's shelf [title] shows its items, and returns it. */
fun MainActivity.shelf(title: String): ShelfViewHolder {
    waitFor("the shelf $title") { shelves().any { it.title.text == title && it.list.childCount > 0 } }
    return shelves().first { it.title.text == title }
}
