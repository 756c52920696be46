/*
 * Timber logger for navigation, under the tag "Navigation" unless another one is given.
 */
package mob.exchange.tech.conn.navigation

import timber.log.Timber

fun navigationLog(tag: String = "Navigation"): Timber.Tree = Timber.tag(tag)
