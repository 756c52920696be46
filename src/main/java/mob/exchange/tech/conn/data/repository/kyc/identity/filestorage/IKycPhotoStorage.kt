/*
 * Declares a store of KYC photo files keyed by name, with a full-quality and a low-quality File
 * for each name. Lookups, writes and low-quality creation return a nullable File, and the photo
 * size is given as a String.
 */
package mob.exchange.tech.conn.data.repository.kyc.identity.filestorage

import java.io.File
import java.io.InputStream
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList

interface IKycPhotoStorage {

    fun preparePhotos(photoInfoList: KycPhotoInfoList = KycPhotoInfoList())

    fun writePhotoToStorage(name: String, bytesStream: InputStream? = null, withProcessing: Boolean = false): File?

    fun photoIsExist(name: String): Boolean

    fun getFullQualityPhoto(name: String): File?

    fun getLowQualityPhoto(name: String): File?

    fun createLowQualityPhoto(name: String): File?

    fun deleteFullQualityPhoto(name: String)

    fun deleteLowQualityPhoto(name: String)

    fun getPhotoSize(name: String): String
}
