package mob.exchange.tech.conn.di

enum class RepoMerketsTag { SPOTREPO, FUTURESREPO }
