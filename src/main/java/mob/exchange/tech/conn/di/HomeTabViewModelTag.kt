/*
 * Qualifier names that tell the two home tab view models apart.
 */
package mob.exchange.tech.conn.di

enum class HomeTabViewModelTag { BASE, FAVORITE }
