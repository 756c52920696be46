/*
 * Lets the user supply three KYC photos, a selfie, an identity document and a proof of address,
 * each from the gallery or the camera, and sends every chosen file to the view model for upload. A
 * row's button opens the choose dialog for its type. The dialog's choice comes back through the
 * listener methods below, which give the gallery or camera provider the type before launching. The
 * result callbacks read that type back, and a result with no type is dropped. The camera path asks
 * for the camera permission first and only then launches the capture.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.identity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.isVisible
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.data.repository.kyc.identity.filestorage.IKycPhotoStorage
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.photo_provider.CameraPictureProvider
import mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.photo_provider.GalleryPictureProvider
import mob.exchange.tech.conn.utils.extensions.showToast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * The identity step: a selfie, an identity document and a proof of address, each picked from the
 * device or taken with the camera, then uploaded. The step is in once all three are.
 */
class KycIdentityFragment : KycBaseFragment(R.layout.fragment_kyc_identity), KycPhotoChooseDialog.PhotoChooseListener {

    override val viewModel: KycIdentityViewModel by viewModel()

    /**
     * Both providers below are built over this one injected storage, and lazily, so the storage is
     * resolved only when a provider is first used.
     */
    private val uploadedFiles: IKycPhotoStorage by inject(named("kycUploadedFiles"))
    private val gallery by lazy { GalleryPictureProvider(uploadedFiles) }
    private val camera by lazy { CameraPictureProvider(uploadedFiles) }

    /**
     * The launchers are registered as field initialisers because the Activity Result API needs
     * registration before the fragment starts. If the gallery provider holds no photo type, the
     * result is ignored. Otherwise, a non-null file from the provider is uploaded under that type.
     */
    private val pickPhoto = registerForActivityResult(StartActivityForResult()) { result ->
        val type = gallery.getPhotoType() ?: return@registerForActivityResult
        gallery.handleGalleryResult(requireActivity(), result.resultCode, result.data)?.let { viewModel.upload(type, it) }
    }
    /**
     * Same flow as the gallery launcher, except the camera result carries no data and only the
     * result code is passed on.
     */
    private val takePhoto = registerForActivityResult(StartActivityForResult()) { result ->
        val type = camera.getPhotoType() ?: return@registerForActivityResult
        camera.handleCameraResult(requireActivity(), result.resultCode)?.let { viewModel.upload(type, it) }
    }
    /**
     * A denied permission does nothing and shows no message. A null capture intent also launches
     * nothing.
     */
    private val cameraPermission = registerForActivityResult(RequestPermission()) { granted ->
        if (granted) camera.getCameraPictureIntent(requireContext())?.let { takePhoto.launch(it) }
    }

    /**
     * Each row is (photo type, button id, status text id). The same list drives both the click
     * wiring and the per-row status.
     */
    private val rows = listOf(
        Triple(KycPhotoType.SELFIE, R.id.btn_selfie, R.id.tv_selfie),
        Triple(KycPhotoType.IDENTITY, R.id.btn_identity, R.id.tv_identity),
        Triple(KycPhotoType.ADDRESS, R.id.btn_address, R.id.tv_address)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button opens the choose dialog for its own type in the child fragment manager.
        rows.forEach { (type, button, _) ->
            view.findViewById<View>(button).setOnClickListener {
                KycPhotoChooseDialog.getInstance(type).show(childFragmentManager, null)
            }
        }
        viewModel.state.observe(viewLifecycleOwner) { ui ->
            view.findViewById<View>(R.id.progress).isVisible = ui.inProgress
            if (ui.error) showToast(R.string.something_wrong_try_later)
            // This yields one flag per row in list order, true when that type's list is non-empty.
            // `also` sets the row's status text from the same flag.
            val uploaded = rows.map { (type, _, status) ->
                ui.state.of(type).isNotEmpty().also {
                    view.findViewById<TextView>(status).setText(if (it) R.string.kyc_photo_uploaded else R.string.kyc_photo_missing)
                }
            }
            // A successful upload alone is not enough. For example, with only the selfie uploaded,
            // `uploaded` is [true, false, false] and the step stays open.
            if (ui.success && uploaded.all { it }) stepsRoot.stepDone()
        }
    }

    /**
     * The type must be set before launching, because the result callback reads it back from the
     * provider.
     */
    override fun getPhotoFromDevice(photoType: KycPhotoType) {
        gallery.prepareForPhotoType(photoType)
        pickPhoto.launch(gallery.getGalleryPictureIntent())
    }

    /**
     * The type is set now, but the capture itself is launched only from the permission callback.
     */
    override fun getPhotoFromCamera(photoType: KycPhotoType) {
        camera.prepareForPhotoType(photoType)
        cameraPermission.launch(Manifest.permission.CAMERA)
    }

    /**
     * Cancelling the OTP prompt cancels any running upload and resets the state without progress.
     */
    override fun onOtpCanceled() = viewModel.cancelUpload()

    /**
     * Picks the list for a type from the state. The `when` is exhaustive over the three types, so
     * a new type must be added here.
     */
    private fun KycPhotoInfoList.of(type: KycPhotoType) = when (type) {
        KycPhotoType.SELFIE -> selfie
        KycPhotoType.IDENTITY -> identity
        KycPhotoType.ADDRESS -> address
    }
}
