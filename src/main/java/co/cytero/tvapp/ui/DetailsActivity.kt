package co.cytero.tvapp.ui

import androidx.fragment.app.FragmentActivity

/**
 * The details page of a movie or series (extras "channel", "itemType", "item"). Its content, the
 * info block and play (T5), comes with the TV details issue; for now the page is empty.
 */
class DetailsActivity : FragmentActivity()
