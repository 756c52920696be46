package mob.exchange.tech.conn.ui.fragments

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.NavigationRootFragment

/**
 * The root of one of the app's flows, in the layout fragment_root.
 */
abstract class BaseRootFragmentNavigation : NavigationRootFragment(R.layout.fragment_root, R.id.navigation_root)
