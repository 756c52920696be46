/*
 * Declaration order sets the page order and the ordinals that HomeFragment uses: FAVS is page 0
 * and VOL_24H is page 1.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.tabs

import androidx.annotation.StringRes
import mob.exchange.tech.conn.R

/**
 * The lists of the home screen: the favourite pairs, and all pairs by 24h volume.
 */
enum class HomeTab(@StringRes val title: Int) {
    FAVS(R.string.favorites),
    VOL_24H(R.string.volume_24h)
}
