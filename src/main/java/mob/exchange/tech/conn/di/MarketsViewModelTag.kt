/*
 * Qualifier names, taken from the constants' names, of the two markets view models.
 */
package mob.exchange.tech.conn.di

enum class MarketsViewModelTag { SPOTVM, FUTURESVM }
