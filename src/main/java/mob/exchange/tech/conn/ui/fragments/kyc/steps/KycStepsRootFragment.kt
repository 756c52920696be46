/*
 * Picks a step's first screen from the kycStep argument, with MOBILE as the default, and stacks
 * later screens in its own child back stack on navigation_root. canGoBack pops that stack until
 * one screen is left, then lets the navigation leave the step. stepDone goes on through
 * Navigation.replaceWith with a new KycStartFragment.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.steps

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.kyc.start.KycStartFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.address.KycAddressFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.KycIdentityFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.KycMobileFragment
import mob.exchange.tech.conn.ui.fragments.kyc.steps.person.KycPersonFragment

/**
 * Hosts the screens of one step in its child back stack. When the step is in, a new start screen
 * replaces the old one and this, and shows the record as it now is.
 */
class KycStepsRootFragment : BaseFragmentNavigation(R.layout.fragment_root) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On a recreated view, the child back stack already holds the restored screens, so no
        // second first screen is added.
        if (childFragmentManager.backStackEntryCount > 0) return
        showScreen(
            when (KycStep.valueOf(requireArguments().getString(STEP_KEY, KycStep.MOBILE.name))) {
                KycStep.MOBILE -> KycMobileFragment()
                KycStep.PERSON -> KycPersonFragment()
                KycStep.ADDRESS -> KycAddressFragment()
                KycStep.IDENTITY -> KycIdentityFragment()
            }
        )
    }

    /** Shows [fragment] over the step's current screen, which back shows again. */
    fun showScreen(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.navigation_root, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun stepDone() = Navigation.replaceWith(KycStartFragment(), KycStartFragment::class.java)

    /** Back pops the step's screens; on its first one, it leaves the step. */
    override fun canGoBack(): Boolean {
        // Example: with three screens, back pops to two and returns false; with one screen left,
        // it returns true.
        if (childFragmentManager.backStackEntryCount <= 1) return true
        // The pop is asynchronous; the screen changes after this method returns.
        childFragmentManager.popBackStack()
        return false
    }

    companion object {
        private const val STEP_KEY = "kycStep"

        /**
         * The step is stored by name, and onViewCreated reads it back with valueOf.
         */
        fun getInstance(step: KycStep) = KycStepsRootFragment().apply { arguments = bundleOf(STEP_KEY to step.name) }
    }
}
