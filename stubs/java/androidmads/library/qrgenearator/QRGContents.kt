// Stand-in for the QR code generator library androidmads.library.qrgenearator (not served by a
// registry): the content types the app passes to QRGEncoder.
package androidmads.library.qrgenearator

object QRGContents {

    /** What the encoded data is; the app encodes plain text. */
    object Type {
        const val TEXT = "TEXT_TYPE"
    }
}
