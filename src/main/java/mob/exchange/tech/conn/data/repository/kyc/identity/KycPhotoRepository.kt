/*
 * Uploads one KYC photo. The file is first written through the photo storage, with processing, on
 * the IO dispatcher. The stored copy then goes out as a JPEG multipart part named photo. A 200
 * answer with a body lets the storage prepare its photos from the returned list before that list
 * is returned. Every failure, whether from storage, network or status, comes back inside a
 * KycBaseResult.
 */
package mob.exchange.tech.conn.data.repository.kyc.identity

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mob.exchange.tech.conn.data.network.rest.datasource.account.base.KycApi
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.data.repository.kyc.identity.filestorage.IKycPhotoStorage
import mob.exchange.tech.conn.domain.models.kyc.KycBaseResult
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

/**
 * Uploads the photos as [storage] keeps them: rotated upright and compressed. The storage holds
 * the photos of the record, and drops the others when the server lists the record's photos.
 */
class KycPhotoRepository(private val api: KycApi, private val storage: IKycPhotoStorage) : IKycPhotoRepository {

    override suspend fun uploadPhoto(type: KycPhotoType, file: File): KycBaseResult<KycPhotoInfoList> {
        return try {
            val photo = withContext(Dispatchers.IO) {
                storage.writePhotoToStorage(file.name, file.inputStream(), withProcessing = true)
            } ?: return KycBaseResult(IOException("${file.name} could not be stored"))
            val part = MultipartBody.Part.createFormData("photo", file.name, photo.asRequestBody("image/jpeg".toMediaType()))
            // The type is sent as its enum constant's name in lower case.
            val response = api.uploadPhoto(type.name.lowercase(), part)
            val photos = response.body()
            if (response.code() == 200 && photos != null) {
                storage.preparePhotos(photos)
                KycBaseResult(photos)
            } else {
                KycBaseResult(HttpException(response))
            }
        } catch (e: Exception) {
            KycBaseResult(e)
        }
    }
}
