/*
 * Lets the user pick any image through a content chooser and copies the chosen content into the
 * KYC photo storage under the provider's display name. prepareForPhotoType records which photo is
 * being collected. handleGalleryResult copies the picked uri and returns the stored file, or null.
 * A cancelled pick or an empty result clears both the file and the type.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.photo_provider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.repository.kyc.identity.filestorage.IKycPhotoStorage
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType
import mob.exchange.tech.conn.utils.extensions.showToast

class GalleryPictureProvider(
    private var uploadedFilesStorage: IKycPhotoStorage
) {
    private var pictureFile: File? = null

    private var photoType: KycPhotoType? = null
    fun getPhotoType(): KycPhotoType? = photoType

    init {
        uploadedFilesStorage.preparePhotos()
    }

    /**
     * Drops any file from an earlier pick so only the new selection is returned.
     */
    fun prepareForPhotoType(type: KycPhotoType) {
        this.photoType = type
        this.pictureFile = null
    }

    fun getGalleryPictureIntent(
    ): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        return intent
    }

    /**
     * @return the not 'null' copied file was created from gallery,
     * or 'null' otherwise
     */
    fun handleGalleryResult(
        activity: Activity,
        resultCode: Int,
        data: Intent?
    ): File? {
        // A uri exists only for RESULT_OK with non-null data; otherwise both fields are cleared
        // and null is returned.
        val photoUri: Uri? = if ((resultCode == Activity.RESULT_OK) && (data != null)) data.data else null
        if (photoUri != null) {
            saveImageToInternalStorage(activity, photoUri)
        } else {
            this.pictureFile = null
            this.photoType = null
        }
        return pictureFile
    }

    private fun saveImageToInternalStorage(
        activity: Activity,
        photoUri: Uri
    ) {
        val fileName = getFileName(activity, photoUri) ?: ""
        // The opened stream is passed with the name to writePhotoToStorage, whose result becomes
        // pictureFile.
        val stream = activity.contentResolver.openInputStream(photoUri)
        this.pictureFile = uploadedFilesStorage.writePhotoToStorage(fileName, stream)
        if (this.pictureFile == null) {
            activity.showToast(R.string.something_went_wrong)
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row, and use closes the cursor. File(it).name keeps only
     * the last segment, so "a/b/photo.jpg" gives "photo.jpg". Empty, "." and ".." names give null.
     */
    private fun getFileName(activity: Activity, uri: Uri): String? {
        var result: String? = null

        activity.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            result = cursor.getString(columnIndex)
                ?.let { File(it).name }
                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
        }

        return result
    }
}
