/*
 * Registers two KycPhotoStorage singletons on the Android context, one per directory, each under a
 * named qualifier equal to its directory name. Consumers must inject IKycPhotoStorage with one of
 * these qualifiers, since neither is registered without one.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.kyc.identity.filestorage.IKycPhotoStorage
import mob.exchange.tech.conn.data.repository.kyc.identity.filestorage.KycPhotoStorage
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val storageModule = module {

    single<IKycPhotoStorage>(named("kycDownloadedFiles")) {
        KycPhotoStorage(context = androidContext(), dirName = "kycDownloadedFiles")
    }

    single<IKycPhotoStorage>(named("kycUploadedFiles")) {
        KycPhotoStorage(context = androidContext(), dirName = "kycUploadedFiles")
    }
}
