/*
 * Keeps KYC photos as files in a private app directory, with up to one full-quality file and one
 * compressed file per photo name. The compressed file's name carries its size in megabytes.
 * writePhotoToStorage saves incoming bytes as the full-quality file and, when processing is
 * requested, rotates it by its EXIF orientation and then compresses it. createLowQualityPhoto runs
 * the same compression later from a stored full-quality file. Compression works on a temporary
 * copy, renames it to the size-prefixed name and then deletes the full-quality file, so afterwards
 * only the compressed copy remains.
 */
package mob.exchange.tech.conn.data.repository.kyc.identity.filestorage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList

// Full-quality photos are stored as "F<name>", compressed ones as "<sizeMb>____<name>".
class KycPhotoStorage(context: Context, dirName: String) : IKycPhotoStorage {

    /**
     * Created when the storage is constructed, if it does not exist yet.
     */
    private val dir: File =
        File(context.filesDir, dirName).also { existingDir ->
            if (!existingDir.exists()) existingDir.mkdir()
        }

    override fun preparePhotos(photoInfoList: KycPhotoInfoList) {
        val allPhotosName = HashSet<String>().apply {
            addAll(photoInfoList.identity.map { image -> image.name })
            addAll(photoInfoList.selfie.map { image -> image.name })
            addAll(photoInfoList.address.map { image -> image.name })
        }

        // Each stored file is mapped back to its photo name through getPhotoName; files matching
        // neither naming pattern resolve to an empty name.
        dir.listFiles()?.toHashSet()?.forEach { file ->
            val name = file.name.getPhotoName()
            if (!allPhotosName.contains(name)) file.delete()
        }
    }

    /**
     * Matches on the text after the first "F" in the file name; when there is no "F", the
     * missing-delimiter value is an empty string rather than the whole name.
     */
    override fun getFullQualityPhoto(name: String): File? =
        dir.listFiles()?.find { f -> f.name.substringAfter(FULL_QUALITY_PHOTO_PREFIX, "") == name }

    override fun getLowQualityPhoto(name: String): File? =
        dir.listFiles()?.find { f -> f.name.substringAfter("____", "") == name }

    override fun createLowQualityPhoto(name: String): File? =
        getFullQualityPhoto(name)?.let { file ->
            writePhotoToStorageWithCompression(name, FileInputStream(file))
        }

    /**
     * Returns the megabyte prefix of the compressed file name, for example "1.5" for
     * "1.5____passport", or an empty string when no compressed copy exists.
     */
    override fun getPhotoSize(name: String): String =
        getLowQualityPhoto(name)?.name?.substringBefore("____", "") ?: ""

    override fun photoIsExist(name: String): Boolean =
        getLowQualityPhoto(name) != null || getFullQualityPhoto(name) != null

    override fun deleteFullQualityPhoto(name: String) {
        getFullQualityPhoto(name)?.delete()
    }

    override fun deleteLowQualityPhoto(name: String) {
        getLowQualityPhoto(name)?.delete()
    }

    override fun writePhotoToStorage(
        name: String,
        bytesStream: InputStream?,
        withProcessing: Boolean
    ): File? {
        return try {
            val photoFile = File(dir, FULL_QUALITY_PHOTO_PREFIX + name)
            // With a null stream nothing is written, yet the method still goes on with the File
            // for the full-quality name.
            bytesStream?.use { input ->
                FileOutputStream(photoFile).use { fos ->
                    fos.write(input.readBytes())
                }
            }
            // Rotation comes before compression so the compressed copy is built from correctly
            // oriented pixels.
            if (withProcessing) {
                photoFile.rotatePhoto()
                writePhotoToStorageWithCompression(name, photoFile.inputStream())
            } else photoFile
        } catch (e: IOException) {
            null
        }
    }

    private fun writePhotoToStorageWithCompression(
        lowQualityFileName: String,
        bytesStream: InputStream?
    ): File {
        // The "<name>temp" copy is what compress decodes, overwrites and renames; the full-quality
        // file stays until compression has finished.
        val lowQualityFile = File(dir, "$lowQualityFileName$TEMP_FILE_SUFFIX")
        bytesStream?.use { input ->
            FileOutputStream(lowQualityFile).use { fos ->
                fos.write(input.readBytes())
            }
        }
        return lowQualityFile.compress(lowQualityFileName)
    }

    private fun File.compress(fileName: String): File {
        // Size is read before any re-encoding, so the name prefix records the input size, not the
        // compressed size.
        val photoSize = getPhotoSize()
        // 1572864 bytes is 1.5 MiB; larger inputs get a trial quality of 50, smaller ones 10.
        val compressQuality = if (length() > 1572864L) 50 else 10
        return with(ByteArrayOutputStream()) {
            BitmapFactory.decodeFile(absolutePath, BitmapFactory.Options())
                .compress(Bitmap.CompressFormat.JPEG, compressQuality, this)
            // PRESSURE_LIMIT is 300 KiB. If the trial encode lands below it, the trial is dropped
            // and quality is lowered step by step from 100 instead; otherwise the trial bytes
            // replace the temp file.
            if (toByteArray().size < PRESSURE_LIMIT) {
                compressWithLittleSteps(fileName)
            } else {
                FileOutputStream(this@compress).use { fos ->
                    fos.write(toByteArray())
                }
                val newFile = File(dir, photoSize.getNewFileNameWithPhotoSize(fileName))
                renameTo(newFile)
                deleteFullQualityPhoto(fileName)
                newFile
            }
        }
    }

    private fun File.compressWithLittleSteps(fileName: String): File {
        val photoSize = getPhotoSize()
        var compressQuality = 100

        if (length() > FINISH_COMPRESSION_LENGTH) {
            var fileSize = length()
            with(ByteArrayOutputStream()) {
                // Each pass re-encodes the untouched file on disk at a lower quality. For a 2 MiB
                // file, quality falls to 80; a 1.2 MiB result takes it to 70; a 600 KiB result
                // takes it to 65; a 450 KiB result ends the loop.
                while (fileSize >= FINISH_COMPRESSION_LENGTH) {
                    flush(); reset()
                    compressQuality -= fileSize.getCompressionStep()
                    BitmapFactory.decodeFile(absolutePath, BitmapFactory.Options())
                        .compress(Bitmap.CompressFormat.JPEG, compressQuality, this)
                    fileSize = size().toLong()
                }
                FileOutputStream(this@compressWithLittleSteps).use { fos ->
                    fos.write(toByteArray())
                }
            }
        }
        // The rename also happens when the file was already at most 512 KiB, in which case its
        // bytes stay as they were.
        val newFile = File(dir, photoSize.getNewFileNameWithPhotoSize(fileName))
        renameTo(newFile)
        deleteFullQualityPhoto(fileName)
        return newFile
    }

    private fun File.rotatePhoto() {
        val bitmap = BitmapFactory.decodeFile(absolutePath)
        // Orientations other than the three rotations, undefined included, leave the matrix as
        // identity, yet the file is still re-encoded at quality 100.
        val orientation = ExifInterface(absolutePath).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED
        )
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
        }
        FileOutputStream(this).use { fos ->
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                .compress(Bitmap.CompressFormat.JPEG, 100, fos)
        }
    }

    /**
     * Integer division gives whole KiB, which is then turned into MiB with one decimal; Locale.US
     * keeps a dot separator. For example, 1,600,000 bytes gives 1562 KiB, then 1.525 MiB, then
     * "1.5".
     */
    private fun File.getPhotoSize(): String =
        String.format(Locale.US, "%.1f",
            ((length() / 1024).toFloat()) / 1024)

    private fun String.getNewFileNameWithPhotoSize(name: String) = "${this}____$name"

    private fun String.getPhotoName(): String =
        when {
            startsWith(FULL_QUALITY_PHOTO_PREFIX) -> substringAfter(FULL_QUALITY_PHOTO_PREFIX)
            contains("____") -> substringAfter("____")
            else -> ""
        }

    private fun Long.getCompressionStep(): Int =
        when {
            this > 1572864L -> 20
            this > 1048576L -> 10
            else -> 5
        }

    private companion object {
        const val FULL_QUALITY_PHOTO_PREFIX = "F"
        const val TEMP_FILE_SUFFIX = "temp"
        const val PRESSURE_LIMIT = 307200
        /**
         * 512 KiB: the step-wise loop stops once an encode falls below this.
         */
        const val FINISH_COMPRESSION_LENGTH = 1048576 / 2
    }
}
