/*
 * Shared base of the auth screens. onViewCreated binds the progress and error views to the view
 * model, so subclasses that override it must call super. The helpers read fields, attach clicks,
 * consume one-shot events from LiveData and unwind the LOGIN flow, all on the current view.
 */
package mob.exchange.tech.conn.ui.fragments.auth

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation

/**
 * A screen of the log-in, sign-up and password forms: it shows its view model's progress
 * (`progress`) and error (`tv_error`).
 */
abstract class AuthFragment(@LayoutRes layout: Int) : BaseFragmentNavigation(layout) {

    protected abstract val viewModel: AuthViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Visible only while a request runs; the initial false keeps it hidden.
        viewModel.inProgress.observe(viewLifecycleOwner) { view.findViewById<View>(R.id.progress).isVisible = it }
        viewModel.error.observe(viewLifecycleOwner) { message ->
            view.findViewById<TextView>(R.id.tv_error).text = message?.let { it.text ?: getString(it.res) }
        }
    }

    /**
     * Acts on each value of [event] once: it is cleared, so that the view made again when back
     * returns to this screen does not act on it again.
     */
    protected fun <T> onEvent(event: MutableLiveData<T>, action: (T) -> Unit) = event.observe(viewLifecycleOwner) {
        // Setting null below runs this observer again with null, which this line skips.
        it ?: return@observe
        event.value = null
        action(it)
    }

    /**
     * Needs the view to exist and the id to name an EditText.
     */
    protected fun text(@IdRes id: Int): String = requireView().findViewById<EditText>(id).text.toString()

    protected fun onClick(@IdRes id: Int, action: () -> Unit) =
        requireView().findViewById<View>(id).setOnClickListener { action() }

    /** Closes the screens of the LOGIN flow, so that the screen the user came from shows again. */
    protected fun leaveLoginFlow() {
        // The count is read once before the loop. For example, LoginRegFragment then LoginFragment
        // gives two steps back. Since LoginRootFragment allows removing its first screen, the last
        // step empties the flow. Outside LOGIN nothing happens.
        if (Navigation.getActiveFlow() == FlowTag.LOGIN) repeat(Navigation.getFragmentCount()) { Navigation.goBack() }
    }
}
