/*
 * A bottom sheet that lets the user choose whether a KYC photo comes from device storage or from
 * the camera. getInstance stores the photo type by name in the arguments, and onViewCreated reads
 * it back. The chosen source and type go to the parent fragment through PhotoChooseListener, and
 * each button dismisses the sheet after forwarding.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.identity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType

class KycPhotoChooseDialog : BottomSheetDialogFragment() {

    var listener: PhotoChooseListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_identity_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is taken from the parent fragment; if the parent does not implement the
        // interface, the buttons only dismiss the sheet.
        listener = parentFragment as? PhotoChooseListener
        // A missing argument falls back to SELFIE, while a stored name that matches no constant
        // makes valueOf throw.
        val photoType =
            KycPhotoType.valueOf(arguments?.getString(PHOTO_TYPE, KycPhotoType.SELFIE.name) ?: KycPhotoType.SELFIE.name)

        view.apply {
            findViewById<TextView>(R.id.btnUpload).setOnClickListener {
                listener?.getPhotoFromDevice(photoType)
                dismiss()
            }
            findViewById<TextView>(R.id.btnCamera).setOnClickListener {
                listener?.getPhotoFromCamera(photoType)
                dismiss()
            }
        }
    }

    interface PhotoChooseListener {
        fun getPhotoFromDevice(photoType: KycPhotoType)
        fun getPhotoFromCamera(photoType: KycPhotoType)
    }

    companion object {
        private const val PHOTO_TYPE = "kycPhotoType"

        fun getInstance(photoType: KycPhotoType): KycPhotoChooseDialog {
            val dialog = KycPhotoChooseDialog()
            val bundle = Bundle()
            // The type is stored as its enum name so that onViewCreated can restore it with
            // valueOf.
            bundle.putString(PHOTO_TYPE, photoType.name)
            dialog.arguments = bundle
            return dialog
        }
    }
}
