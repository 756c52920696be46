/*
 * Builds a camera capture intent whose output goes to a file obtained from the photo storage, then
 * copies the finished photo into the device's public Pictures gallery. The two fields are shared
 * state between the calls. Callers run them in order: prepareForPhotoType picks the file name
 * prefix, getCameraPictureIntent creates the target file, and handleCameraResult returns that same
 * file once the camera app reports back. A cancelled or failed result clears the state, so the
 * next capture starts again from prepareForPhotoType.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.photo_provider

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.repository.kyc.identity.filestorage.IKycPhotoStorage
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.extensions.showToast

class CameraPictureProvider(
    private var uploadedFilesStorage: IKycPhotoStorage
) {
    /**
     * Target file created by getCameraPictureIntent and returned by handleCameraResult; null means
     * no capture is pending or the file could not be created.
     */
    private var pictureFile: File? = null

    /**
     * Chooses the file name prefix in createInternalPictureFile; cleared when the camera result is
     * not OK.
     */
    private var photoType: KycPhotoType? = null
    fun getPhotoType(): KycPhotoType? = photoType

    init {
        // Storage is prepared once at construction, before any photo file is requested from it.
        uploadedFilesStorage.preparePhotos()
    }

    /**
     * Also drops any file from an earlier capture, so a stale photo is not returned for the new
     * type.
     */
    fun prepareForPhotoType(type: KycPhotoType) {
        this.photoType = type
        this.pictureFile = null
    }

    /**
     * @return camera Intent with the output file uri, or 'null' otherwise
     */
    fun getCameraPictureIntent(context: Context): Intent? {
        // Cleared first so an early return below leaves no old file for handleCameraResult to hand
        // back.
        this.pictureFile = null

        return try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // These flags let the camera app read and write the content uri passed as
            // EXTRA_OUTPUT.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION

            // Returns null instead of an intent that no installed app could handle.
            if (intent.resolveActivity(context.packageManager) == null) {
                ErrorWrapper.onError(
                    Throwable("Activity for camera intent is not exist"),
                    ERROR_TAG)
                return null
            }

            this.pictureFile = createInternalPictureFile()
            if (pictureFile == null) {
                ErrorWrapper.onError(
                    Throwable("picture is not created"),
                    ERROR_TAG
                )
                return null
            }

            // putExtra returns the Intent, so this let block, and with it the try expression,
            // evaluates to the prepared intent.
            pictureFile?.let {
                // The FileProvider uri lets the camera app write into the app's own file.
                // getUriForFile throws if the file is outside the provider's configured paths, and
                // the catch below turns that into null.
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        context,
                        context.applicationContext.packageName + ".fileprovider",
                        it
                    )
                )
            }
        } catch(ex: Exception) {
            ErrorWrapper.onError(ex, ERROR_TAG)
            null
        }
    }

    /**
     * @return the generated file if result was ok,
     * or 'null' otherwise
     */
    fun handleCameraResult(
        activity: Activity,
        resultCode: Int
    ): File? {
        // RESULT_OK means the camera wrote into pictureFile. On API 29+ a copy goes through
        // MediaStore; on older versions the file is copied directly and then media-scanned.
        if (resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                addPictureToGallery(activity)
            } else {
                addPictureToGalleryLegacy(activity)
            }
            if (pictureFile == null) {
                activity.showToast(R.string.something_went_wrong)
            }
        } else {
            // Any other code, such as a cancel, discards both fields and makes the method return
            // null.
            this.pictureFile = null
            this.photoType = null
        }

        return pictureFile
    }

    @Suppress("FoldInitializerAndIfToElvis")
    private fun createInternalPictureFile(): File? {
        // Locale.ROOT keeps the digits ASCII whatever the device locale, so a SELFIE photo is
        // always named "Selfie_<timestamp>.jpg".
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.ROOT).format(Date())

        return try {
            // A null type, when prepareForPhotoType was not called, falls back to the "kycPhoto"
            // prefix.
            val fileNamePrefix = when(photoType) {
                KycPhotoType.SELFIE -> "Selfie"
                KycPhotoType.IDENTITY -> "Identity"
                KycPhotoType.ADDRESS -> "Address"
                else -> "kycPhoto"
            }
            val targetFileName = "${fileNamePrefix}_${timeStamp}.jpg"
            return uploadedFilesStorage.writePhotoToStorage(targetFileName)
        } catch (ex: Exception) {
            // Storage exceptions are reported and become null, which getCameraPictureIntent treats
            // as a failed file creation.
            ErrorWrapper.onError(ex, ERROR_TAG)
            null
        }
    }

    /**
     * Copies the whole file into Pictures/<label_generated> on external storage, then broadcasts a
     * scan request so the gallery indexes the copy. readBytes loads the entire photo into memory.
     */
    private fun addPictureToGalleryLegacy(activity: Activity) {
        val pictureFile = this.pictureFile ?: return

        val directoryName = activity.getString(R.string.label_generated)
        val storageDir = File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), directoryName)
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val targetFile = File(storageDir, pictureFile.name)

        FileOutputStream(targetFile).use { outputStream ->
            FileInputStream(pictureFile).use { inputStream ->

                outputStream.write(inputStream.readBytes())
            }
        }

        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri: Uri = Uri.fromFile(targetFile)
        mediaScanIntent.data = contentUri
        activity.sendBroadcast(mediaScanIntent)
    }

    /**
     * Inserts a MediaStore image row placed under Pictures/<label_generated> through
     * RELATIVE_PATH, then writes the photo bytes through the returned uri.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun addPictureToGallery(activity: Activity) {
        val pictureFile = this.pictureFile ?: return

        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, pictureFile.name)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureFile.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // MediaStore stores DATE_ADDED in seconds, hence the division of milliseconds by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        val publicDirectoryName = Environment.DIRECTORY_PICTURES + File.separator + activity.getString(
            R.string.label_generated)
        values.put(MediaStore.Images.Media.RELATIVE_PATH, publicDirectoryName)

        val contentResolver = activity.contentResolver ?: return
        // insert returns null when the row cannot be created; nothing is written in that case.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            val stream: OutputStream? = contentResolver.openOutputStream(uri)
            stream?.use {
                it.write(pictureFile.readBytes())
            }
        }
    }

    companion object {
        const val ERROR_TAG = "kycTakePhotoFromCamera"
    }
}
