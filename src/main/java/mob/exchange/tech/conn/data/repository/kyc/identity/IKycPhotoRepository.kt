/*
 * Declares the KYC photo upload, which sends one file per call together with the KycPhotoType it
 * shows.
 */
package mob.exchange.tech.conn.data.repository.kyc.identity

import java.io.File
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType

interface IKycPhotoRepository {

    /** Uploads [file] as a photo of [type]; the result is the record's photos. */
    suspend fun uploadPhoto(type: KycPhotoType, file: File): KycBaseResult<KycPhotoInfoList>
}
