/*
 * Builds the KYC photo interactor from the photo, general KYC and verification repositories, each
 * resolved by type from the calling scope. The object is shaped as a Koin definition function.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.IKycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.identity.IKycPhotoInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.identity.KycPhotoInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KycPhotoInteractorDefinition :
    Function2<Scope, DefinitionParameters, IKycPhotoInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IKycPhotoInteractor {
        // Unresolvable types make Koin throw before construction.
        val kycPhotoRepository = scope.get<IKycPhotoRepository>()
        val kycRepository = scope.get<IKycRepository>()
        val verificationRepository = scope.get<IKycVerificationRepository>()

        // Positional order follows this constructor, with the photo repository first. It differs
        // from the order used by the sibling KYC definitions.
        return KycPhotoInteractor(kycPhotoRepository, kycRepository, verificationRepository)
    }
}
