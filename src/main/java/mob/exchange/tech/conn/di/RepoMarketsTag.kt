/*
 * Names for the qualifiers of the spot and futures markets repositories.
 */
package mob.exchange.tech.conn.di

enum class RepoMarketsTag { SPOTREPO, FUTURESREPO }
