// Stand-in for the QR code generator library androidmads.library.qrgenearator (not served by a
// registry): encodes text as a QR code bitmap through com.google.zxing:core.
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Encodes [data] (of [type], QRGContents.Type.TEXT) as a square QR code of [dimension] pixels;
 * [bundle] carries the data of other types, which the app does not use.
 */
class QRGEncoder(private val data: String, @Suppress("UNUSED_PARAMETER") bundle: Bundle?, private val type: String, private val dimension: Int) {

    /** Black modules on white, with the standard quiet zone. */
    fun encodeAsBitmap(): Bitmap {
        // Any other type throws here, unlike the library, which also encodes its other QRGContents
        // types.
        require(type == QRGContents.Type.TEXT) { "Only text is encoded" }
        val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
