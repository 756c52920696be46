/*
 * Two interactor variants, told apart by the constants' names alone.
 */
package mob.exchange.tech.conn.di

/**
 * Qualifiers (by name) of the currency-list interactors: every currency, or those to deposit.
 */
enum class CurrencyListInteractorTag {
    ALL,
    DEPOSIT
}
