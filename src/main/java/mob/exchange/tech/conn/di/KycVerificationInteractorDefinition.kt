/*
 * Builds the KYC verification interactor from the verification, photo and general KYC
 * repositories, each resolved by type from the calling scope. The same three repository types also
 * feed the address and photo interactors, so these interactors share whatever instances Koin
 * returns for them.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.IKycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.verification.IKycVerificationInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.verification.KycVerificationInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KycVerificationInteractorDefinition :
    Function2<Scope, DefinitionParameters, IKycVerificationInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IKycVerificationInteractor {
        // If any binding is missing, Koin throws here and construction stops.
        val verificationRepository = scope.get<IKycVerificationRepository>()
        val kycPhotoRepository = scope.get<IKycPhotoRepository>()
        val kycRepository = scope.get<IKycRepository>()

        // The verification repository comes first here, matching this constructor's declared
        // parameter order.
        return KycVerificationInteractor(
            verificationRepository, kycPhotoRepository, kycRepository
        )
    }
}
