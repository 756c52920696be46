package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.cache.pub.PublicData
import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.data.repository.auth.login.LoginRepository
import mob.exchange.tech.conn.data.repository.auth.otp.IOtpRepository
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.data.repository.auth.otp.OtpRepository
import mob.exchange.tech.conn.data.repository.auth.password.IPasswordRepository
import mob.exchange.tech.conn.data.repository.auth.password.PasswordRepository
import mob.exchange.tech.conn.data.repository.auth.session.ISessionRepository
import mob.exchange.tech.conn.data.repository.auth.session.SessionRepository
import mob.exchange.tech.conn.data.repository.auth.signup.ISignupRepository
import mob.exchange.tech.conn.data.repository.auth.signup.SignupRepository
import mob.exchange.tech.conn.data.repository.orderbook.IOrderBookRepository
import mob.exchange.tech.conn.data.repository.orderbook.OrderBookRepository
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.utils.condition.RateUsConditionHandler
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The bindings of networkModule, repositoryModule and utilsModule whose classes are in the build
 * so far, written as those modules write them. A module compiles only once all its classes exist;
 * when it joins the build, its lines here go.
 */
val stagedModule = module {

    // repositoryModule
    single { LoginRepository(get()) as ILoginRepository }

    single { SignupRepository(get()) as ISignupRepository }
    single { PasswordRepository(get()) as IPasswordRepository }
    single { OrderBookRepository(get()) as IOrderBookRepository }

    // utilsModule
    single { PreferencesManager(androidContext()) }

    // What OrderBookRepository(get()) asks for, registered by no module: the public stream's order
    // books. It stays when repositoryModule joins the build.
    single { PublicData.orderBookProvider }
    single { OtpRepository(get()) as IOtpRepository }
    single { OtpCreationCache() }
    single { SessionRepository(get(), get()) as ISessionRepository }

    // utilsModule
    factory { RateUsConditionHandler(get<PreferencesManager>()) }
}
