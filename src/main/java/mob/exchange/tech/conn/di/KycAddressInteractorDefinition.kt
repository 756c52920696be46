/*
 * Builds the KYC address interactor from three repositories resolved in the calling scope: general
 * KYC, address and verification. Each is fetched by type and passed in constructor order. The
 * object's function shape lets Koin use it directly as a definition.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.address.IKycAddressRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.address.IKycAddressInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.address.KycAddressInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KycAddressInteractorDefinition :
    Function2<Scope, DefinitionParameters, IKycAddressInteractor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IKycAddressInteractor {
        // If any of these types has no binding in the scope, Koin throws here.
        val kycRepository = scope.get<IKycRepository>()
        val kycAddressRepository = scope.get<IKycAddressRepository>()
        val verificationRepository = scope.get<IKycVerificationRepository>()

        // The argument order follows the KycAddressInteractor constructor, which differs from the
        // order used by the photo and verification definitions.
        return KycAddressInteractor(kycRepository, kycAddressRepository, verificationRepository)
    }
}
