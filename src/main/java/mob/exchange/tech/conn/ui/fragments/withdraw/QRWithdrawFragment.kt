/*
 * Opens the camera when the preview surface appears and feeds each preview frame to a ZXing QR
 * reader. On the first successful read it stops the frame callbacks, splits the text into address
 * and payment id, stores both in WithdrawFragment's static fields and navigates back. The camera
 * is released when the surface goes away, so its life follows the SurfaceView rather than the
 * fragment.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw

import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation

/**
 * Scans the QR code of an address with the camera and hands the address (and the payment id, in
 * the deposit screen's form "<name>:<address>$paymentid=<id>") to WithdrawFragment, then goes
 * back to it.
 */
@Suppress("DEPRECATION")
class QRWithdrawFragment : BaseFragmentNavigation(R.layout.fragment_qr_withdraw), SurfaceHolder.Callback, Camera.PreviewCallback {

    private var camera: Camera? = null
    private val reader = QRCodeReader()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        view.findViewById<TextView>(R.id.tvQrTitle).text =
            getString(R.string.withdraw_scan_title, arguments.getString(KEY_NAME), arguments.getString(KEY_CURRENCY))
        view.findViewById<View>(R.id.back_button).setOnClickListener { Navigation.goBack() }
        view.findViewById<SurfaceView>(R.id.svCamera).holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // If opening throws, for example because the camera is busy or not permitted, camera stays
        // null and nothing is scanned.
        camera = runCatching { Camera.open() }.getOrNull()?.apply {
            // Rotates only the displayed preview; the frames given to onPreviewFrame keep the
            // sensor's orientation.
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            setPreviewCallback(this@QRWithdrawFragment)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // The whole frame is read as luminance and not mirrored; a frame without a readable code
        // makes decode throw, which ends this call.
        val frame = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))
        val text = runCatching { reader.decode(frame).text }.getOrNull() ?: return
        // Stops further frames, so the result is handed over once.
        camera.setPreviewCallback(null)
        // E.g. "name:ADDR$paymentid=42?x" gives body "ADDR$paymentid=42", address "ADDR" and
        // payment id "42"; text without a colon is kept whole, and without the marker the payment
        // id is empty.
        val body = text.substringAfter(':').substringBefore('?')
        WithdrawFragment.qrAddress = body.substringBefore(PAYMENT_ID)
        WithdrawFragment.qrPaymentId = body.substringAfter(PAYMENT_ID, "")
        Navigation.goBack()
    }

    companion object {
        private const val KEY_NAME = "currencyFullName"
        private const val KEY_CURRENCY = "currencyId"
        private const val PAYMENT_ID = "\$paymentid="

        fun newInstance(currencyFullName: String, currencyId: String) = QRWithdrawFragment().apply {
            arguments = bundleOf(KEY_NAME to currencyFullName, KEY_CURRENCY to currencyId)
        }
    }
}
