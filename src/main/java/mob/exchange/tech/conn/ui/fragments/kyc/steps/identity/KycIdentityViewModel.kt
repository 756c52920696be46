/*
 * Holds the photo lists, starting from the interactor's photos, and runs one upload at a time,
 * publishing progress, success and error as KycUiState. A new upload cancels the running one. The
 * last type and file are kept so repeatRequest can rerun exactly that upload.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps.identity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.data.network.rest.dto.kyc.identity.KycPhotoInfoList
import mob.exchange.tech.conn.domain.interactors.kyc.KycSessionInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.identity.IKycPhotoInteractor
import mob.exchange.tech.conn.domain.models.kyc.KycPhotoType
import mob.exchange.tech.conn.ui.fragments.kyc.KycBaseViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.KycUiState

/** The identity step: the photos of the record, and the upload of each one the user adds. */
class KycIdentityViewModel(
    private val interactor: IKycPhotoInteractor,
    sessionInteractor: KycSessionInteractor
) : KycBaseViewModel(sessionInteractor) {

    private val photoState = MutableLiveData(KycUiState(interactor.photos))
    val state: LiveData<KycUiState<KycPhotoInfoList>> get() = photoState

    /**
     * The last requested upload, reused by repeatRequest. It is null until the first upload, so a
     * repeat before then does nothing.
     */
    private var upload: Pair<KycPhotoType, File>? = null
    private var currentJob: Job? = null

    fun upload(type: KycPhotoType, file: File) {
        upload = type to file
        // The current lists stay on screen while uploading, falling back to the interactor's
        // photos if no state exists yet.
        val photos = photoState.value?.state ?: interactor.photos
        // Cancelling first keeps an older upload's result from overwriting the state of this one.
        currentJob?.cancel()
        photoState.value = KycUiState(photos, inProgress = true)
        currentJob = viewModelScope.launch {
            val result = interactor.uploadPhoto(type, file)
            // A canceled or expired result returns without touching the state.
            if (resultIsCanceledOrExpired(result)) return@launch
            result.logIfError()
            // On failure the previous lists are kept. `success` is set only when a value came
            // back, and `error` only when an error did.
            photoState.value = KycUiState(result.value ?: photos, success = result.value != null, error = result.error != null)
        }
    }

    /**
     * Cancels the base class's refresh job as well as the upload, then publishes the current lists
     * with no progress, success or error.
     */
    fun cancelUpload() {
        refreshJob?.cancel()
        currentJob?.cancel()
        photoState.value = KycUiState(photoState.value?.state ?: interactor.photos)
    }

    override fun repeatRequest() {
        upload?.let { (type, file) -> upload(type, file) }
    }
}
