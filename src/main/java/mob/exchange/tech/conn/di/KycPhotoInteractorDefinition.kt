package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.IKycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.domain.interactors.kyc.identity.IKycPhotoInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.identity.KycPhotoInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the KYC photo interactor. Each lookup throws if its repository is unbound.
 */
internal object KycPhotoInteractorDefinition :
    Function2<Scope, DefinitionParameters, IKycPhotoInteractor> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): IKycPhotoInteractor {
        val kycPhotoRepository = p1.get<IKycPhotoRepository>()
        val kycRepository = p1.get<IKycRepository>()
        val verificationRepository = p1.get<IKycVerificationRepository>()

        // The photo repository comes first here, ahead of the general KYC repository. This is the
        // reverse of the address interactor's order.
        return KycPhotoInteractor(kycPhotoRepository, kycRepository, verificationRepository)
    }
}
