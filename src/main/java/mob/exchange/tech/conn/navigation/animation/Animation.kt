package mob.exchange.tech.conn.navigation.animation

import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes

/**
 * Custom transition of a screen pushed with Navigation.goForward: enter and exit for the push,
 * popEnter and popExit for the way back.
 */
class Animation(
    @AnimatorRes @AnimRes val enter: Int,
    @AnimatorRes @AnimRes val exit: Int,
    @AnimatorRes @AnimRes val popEnter: Int = 0,
    @AnimatorRes @AnimRes val popExit: Int = 0
)
