/*
 * Two view model variants, told apart by the constants' names alone.
 */
package mob.exchange.tech.conn.di

/**
 * Qualifiers (by name) of the currency-list view models: every currency, or those to deposit.
 */
enum class CurrencyListViewModelTag {
    VM_ALL,
    VM_DEPOSIT
}
