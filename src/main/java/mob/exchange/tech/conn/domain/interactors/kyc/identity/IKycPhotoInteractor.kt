/*
 * Gives the identity step's stored photos and uploads one photo of a given type. The upload
 * suspends until the server returns the updated list.
 */
package mob.exchange.tech.conn.domain.interactors.kyc.identity

import java.io.File
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType

interface IKycPhotoInteractor {

    /** The photos of the record as last loaded or uploaded. */
    val photos: KycPhotoInfoList

    suspend fun uploadPhoto(type: KycPhotoType, file: File): KycBaseResult<KycPhotoInfoList>
}
