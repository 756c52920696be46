/*
 * Sets up the process at start. It keeps the application and the Crashlytics instance in static
 * fields and applies the stored language. Only after that does it start Koin with the app's
 * modules. The api accessor resolves the API from the running Koin context on each read, so it
 * needs onCreate to have started Koin first.
 */
package mob.exchange.tech.conn.ui

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import mob.exchange.tech.conn.data.network.rest.datasource.API
import mob.exchange.tech.conn.di.connectionModule
import mob.exchange.tech.conn.di.interactorModule
import mob.exchange.tech.conn.di.networkModule
import mob.exchange.tech.conn.di.repositoryModule
import mob.exchange.tech.conn.di.storageModule
import mob.exchange.tech.conn.di.utilsModule
import mob.exchange.tech.conn.di.viewModelModule
import mob.exchange.tech.conn.utils.language.LanguageHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so that anything created later in this method or by Koin can reach
        // App.instance.
        instance = this
        firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        LanguageHelper.attach(this)
        // The language is applied to the application before Koin builds anything, so objects made
        // from this context read resources in it.
        LanguageHelper.changeContextLocale(this)
        startKoin {
            androidContext(this@App)
            modules(appModules)
        }
    }

    companion object {
        lateinit var instance: App
            private set
        lateinit var firebaseCrashlytics: FirebaseCrashlytics
            private set

        /**
         * Looked up anew on every read rather than cached here; reading it before startKoin has
         * run fails.
         */
        val api: API
            get() = KoinContextHandler.get().get()

        /** The Koin modules of the app. */
        val appModules: List<Module> = listOf(
            connectionModule, networkModule, module(moduleDeclaration = repositoryModule), storageModule, utilsModule,
            interactorModule, viewModelModule
        )
    }
}
