/*
 * Runs the PIN screen, which checks a stored four-digit PIN, sets or changes it, turns it off, or
 * unlocks with a fingerprint. Digits go through onNumberClick into the state machine in confirm
 * and checkPin. The tries count and lockout start time are kept in Settings. A third wrong PIN
 * binds the nested Timer service, which counts down and broadcasts every second. The fragment's
 * receivers show the seconds left in place of the dots and restore the dots when the countdown
 * ends. Logout goes through PinViewModel, whose onLogout result decides whether
 * SharedActions.logout runs.
 */
package mob.exchange.tech.conn.ui.fragments.auth.pin

import android.app.AlertDialog
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkBroadcast
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.dialogs.LogoutDialog
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.HardwareUtils
import mob.exchange.tech.conn.utils.SharedActions
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.invisible
import mob.exchange.tech.conn.utils.extensions.visible

import org.koin.androidx.viewmodel.ext.android.getViewModel

class PinFragment : BaseFragmentNavigation() {

    /**
     * The view model is looked up from the parent fragment, so it is shared with that parent
     * rather than owned by this screen.
     */
    private val viewModel: PinViewModel by lazy { requireParentFragment().getViewModel<PinViewModel>() }
    lateinit var pinText: TextView
    lateinit var keyboard: ConstraintLayout
    lateinit var pinLayout: LinearLayout
    /**
     * Set when goNextScreen runs while Navigation is detached, so that onResume can finish the
     * navigation later.
     */
    private var navigateToHome = false
    /**
     * Created in onCreateView; its callback calls goNextScreen, the same call the delayed runnable
     * makes.
     */
    var pinDialog: PinDialog? = null
    /** Kept in the settings, so that leaving and reopening the screen does not reset the count. */
    var tries: Int
        get() = Settings.pinTries
        set(value) { Settings.pinTries = value }
    private var logoutDialog: AlertDialog? = null

    /**
     * Which job the screen is doing; checkPinStatus picks the first value from the fragment
     * arguments and stored PIN.
     */
    enum class States {
        COMMON,
        SETUP,
        CONFIRM,
        DISABLE,
        UNKNOWN,
        CHANGE
    }

    var state: States = States.UNKNOWN
    /**
     * True only when the screen was opened with TAG.PIN_REQUEST; it decides whether back
     * navigation is allowed and which success message onPinCreated shows.
     */
    private var changingPin = false
    /**
     * Cleared while onPinChanged swaps a dot, and taps arriving in that window are dropped.
     */
    private var tapEnabled = AtomicBoolean(true)
    /**
     * Digits typed so far; reaching four triggers the check or confirm step, and shake, undo and
     * incorrectPin shorten or clear it.
     */
    var pin: String = ""
    var pinTmp: String = ""
    /**
     * First entry kept in SETUP so the CONFIRM entry can be compared against it; a mismatch clears
     * it.
     */
    var unconfirmedPin: String = ""
    private val SPACE_WIDTH = 16
    /**
     * Filled in by timerConnection once the service binds; used only by the logout path to stop
     * the countdown.
     */
    private var timer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_pin, container, false)
        // The state has to be known before the back button and the label are set up, because both
        // branch on it.
        state = checkPinStatus(arguments)
        pinText = v.findViewById(R.id.pin_tw)
        keyboard = v.findViewById(R.id.keyboard_layout)
        pinLayout = v.findViewById(R.id.pin_dots)

        setupKeyboard(keyboard)
        setupPinLayout(pinLayout)

        val backBtn: TextView = v.findViewById(R.id.pin_back)

        setupBackButton(backBtn)

        setupPinDialog()
        // This runs after setupKeyboard, so it replaces any listener setupKeyboard gave this view;
        // a tap here asks for the fingerprint again instead of calling confirm.
        v.findViewById<ImageButton>(R.id.pin_confirm).setOnClickListener {
            prepareFingerprintAuth()
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A logged-out user cannot log out, so the link is hidden and made unclickable before its
        // listener is attached.
        if (!Settings.isLoggedIn()) {
            requireView().findViewById<TextView>(R.id.log_out_tv_pin).gone()
            requireView().findViewById<TextView>(R.id.log_out_tv_pin).isClickable = false
        }
        requireView().findViewById<TextView>(R.id.log_out_tv_pin).setOnClickListener {
            onLogoutClicked()
        }
        // The fingerprint icon is shown only where checking a PIN is the task; in the set-up
        // states the button shows an empty background.
        requireView().findViewById<ImageButton>(R.id.pin_confirm).setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(), when (state) {
                    States.CHANGE, States.SETUP, States.CONFIRM, States.UNKNOWN -> R.drawable.empty_background
                    States.COMMON, States.DISABLE -> R.drawable.ic_fingerprint_black_24dp
                }
            )
        )
        // Whatever icon the state chose, the button disappears when the device cannot read
        // fingerprints or Touch ID is off in settings.
        requireView().findViewById<ImageButton>(R.id.pin_confirm).setVisibility(
            if (!HardwareUtils.canUseFingerprint(requireContext()) || !Settings.touchIdEnabled())
                View.GONE
            else
                View.VISIBLE
        )
        // Observed with the view lifecycle, so a logout result arriving after the view is gone is
        // not delivered.
        viewModel.onLogout.observe(viewLifecycleOwner, logoutObserver)
    }

    /**
     * Adds one tapped digit and shows its dot, then passes a full four-digit PIN to checkPin or
     * confirm depending on the state.
     */
    fun onNumberClick(v: View) {
        // Taps are dropped while a dot is being swapped, and the first child is checked for the
        // dot type. During a lockout, pinLayout holds the countdown TextView, so a tap only shakes
        // it.
        if (!tapEnabled.get())
            return
        else if (pinLayout.getChildAt(0) !is ConstraintLayout) {
            animate(pinLayout, R.anim.shake_animation)
            return
        } else {
            // Each digit key is a FrameLayout whose first child is the Button showing the digit.
            val child = (v as FrameLayout).getChildAt(0) as Button
            val number = child.text
            pin += number
            // each digit is stored followed by a '0' padding character
            pinTmp += number.toString() + "0"

            // The fourth digit fills its dot and then goes straight to the check, so no confirm
            // tap is needed; UNKNOWN does nothing here.
            if (pin.length == 4) {
                onPinChanged()
                when (state) {
                    States.COMMON, States.DISABLE, States.CHANGE -> checkPin()
                    States.SETUP, States.CONFIRM -> confirm()
                    else -> {}
                }
                return
            }
            // A fifth digit is dropped again, one character from pin and two from pinTmp, and the
            // layout shakes.
            if (pin.length > 4) {
                animate(pinLayout, R.anim.shake_animation)
                vibrate(true)
                pin = pin.dropLast(1)
                pinTmp = pinTmp.dropLast(2)
                val confirmButton = keyboard.findViewById<View>(R.id.pin_confirm)
                animate(confirmButton, R.anim.confirm_pin_animation)
                return
            }
            // Digits one to three only give a short click vibration and fill the dot at index
            // pin.length - 1.
            vibrate(true)
            onPinChanged()
            return
        }
    }

    /**
     * Replaces the empty dot at the position of the last digit with a filled one; for example, the
     * third digit swaps the view at index 2.
     */
    fun onPinChanged() {
        tapEnabled.set(false)
        pinLayout.removeViewAt(pin.length - 1)
        pinLayout.addView(circle(true), pin.length - 1)
        tapEnabled.set(true)
    }

    fun setupPinDialog() {
        pinDialog = PinDialog { goNextScreen() }
    }

    override fun onResume() {
        super.onResume()
        // Navigation asked for while Navigation was detached happens here, and the rest of the
        // resume work is skipped.
        if (navigateToHome) {
            goToHome()
            return
        }
        // The label is refreshed on each resume, so it matches a state changed while the screen
        // was paused.
        pinText.text = providePinLabel()
        prepareFingerprintAuth()
        // These actions match the broadcasts sent by Timer.onTimerTick and Timer.finishTimer,
        // which set this package as their target.
        val filter = IntentFilter("mob.exchange.tech.conn.timer")
        val finishedFilter = IntentFilter("mob.exchange.tech.conn.timer_finished")
        activity?.let {
            ContextCompat.registerReceiver(it, timerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(it, timerFinished, finishedFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        //check for limit
        val time = Settings.getIncorrectPinTime() ?: 0L
        // A saved lockout start time means a lockout may still be running, so the service is bound
        // again; its onBind works out the seconds that remain or ends the lockout.
        if (time != 0L) {
            activity?.bindService(
                Intent(context, Timer::class.java), timerConnection, Context.BIND_AUTO_CREATE
            )
            try {
                // Shows the lockout start time in the lockout message until the first tick
                // broadcast replaces it with the seconds left.
                triesOverText.text = getString(
                    R.string.pin_tries_over,
                    time
                )
            } catch (e: Exception) {
                ErrorWrapper.onError(e)
            }

        } else {
            // With no lockout saved, the normal four empty dots are rebuilt.
            onTimerFinished()
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume; Android throws if a receiver is
     * not registered, and the catch reports that through ErrorWrapper.
     */
    override fun onPause() {
        super.onPause()
        try {
            activity?.unregisterReceiver(timerReceiver)
            activity?.unregisterReceiver(timerFinished)
        } catch (e: Exception) {
            ErrorWrapper.onError(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A lockout's binding goes with the screen; a new one binds again in onResume.
        try {
            activity?.unbindService(timerConnection)
        } catch (e: Exception) {
            ErrorWrapper.onError(e)
        }
    }

    /**
     * Outside PIN change, back asks Navigation to exit with confirmation and reports that it
     * handled the press. While changing the PIN, it cancels the pending runnable so the delayed
     * navigation does not fire after leaving.
     */
    override fun canGoBack(): Boolean {
        if (!changingPin) {
            Navigation.exitWithConfirmation()
            return false
        }
        handler.removeCallbacks(runnable)
        return true
    }

    fun providePinLabel(): String {
        return resources.getString(
            when (state) {
                States.SETUP -> R.string.pin_request
                States.CHANGE -> R.string.pin_old
                States.COMMON, States.DISABLE, States.UNKNOWN -> R.string.pin_common
                States.CONFIRM -> R.string.pin_repeat
            }
        )
    }

    /**
     * Checked in order: a PIN_REQUEST flag means CHANGE, and PIN_ENABLED set to false means
     * DISABLE. Otherwise a non-empty stored PIN means COMMON, an empty one UNKNOWN and no stored
     * PIN SETUP.
     */
    fun checkPinStatus(args: Bundle?): States {
        if (args?.getBoolean(TAG.PIN_REQUEST.tag) == true) {
            changingPin = true
            return States.CHANGE
        }
        // The default of true means a missing PIN_ENABLED key does not select DISABLE.
        if (args?.getBoolean(TAG.PIN_ENABLED.tag, true) == false) {
            return States.DISABLE
        }
        return Settings.getPin()?.let { pin ->
            if (pin.length > 0)
                States.COMMON
            else
                States.UNKNOWN
        } ?: States.SETUP
    }

    fun setupKeyboard(v: ConstraintLayout) {
        for (i in 0 until v.childCount) {
            setupKeyboardBtn(v.getChildAt(i))
        }
    }

    fun setupPinLayout(v: LinearLayout) {
        // Always four dots, matching the four-digit length that onNumberClick and confirm require.
        for (i in 0..3)
            v.addView(circle(false))
    }

    /**
     * The back button is visible and active only in CHANGE; in every other state it is hidden and
     * its click does nothing.
     */
    fun setupBackButton(btn: TextView) {
        when (state) {
            States.COMMON, States.DISABLE, States.SETUP, States.CONFIRM, States.UNKNOWN -> {
                btn.invisible()
                btn.setOnClickListener {}
            }

            States.CHANGE -> {
                btn.visible()
                btn.setOnClickListener {
                    Navigation.goBack()
                }
            }
        }
    }

    /**
     * One listener per key: digit frames go to onNumberClick, and the undo and confirm image
     * buttons go to their own handlers.
     */
    fun setupKeyboardBtn(btn: View) {
        btn.setOnClickListener {
            if (it is FrameLayout)
                onNumberClick(it)
            if (it is ImageButton) {
                if (it.id == R.id.pin_undo)
                    undo()
                else if (it.id == R.id.pin_confirm)
                    confirm()
            }
        }
    }

    /**
     * Empties the last filled dot before shortening pin, because the index comes from the current
     * length; with three digits, index 2 is reset.
     */
    fun undo() {
        if (pin.length == 0)
            return
        vibrate(true)
        pinLayout.removeViewAt(pin.length - 1)
        pinLayout.addView(circle(false), pin.length - 1)
        pin = pin.dropLast(1)
        pinTmp = pinTmp.dropLast(2)
    }

    /**
     * Works only with four digits. SETUP saves the entry and asks for it again. CONFIRM saves it
     * if both entries match or starts over if not. UNKNOWN only shakes.
     */
    fun confirm() {
        if (pin.length < 4)
            return
        when (state) {
            // Changing the state before the label is refreshed makes providePinLabel pick the
            // repeat text; shake(false) clears the dots without the shake animation.
            States.SETUP -> {
                unconfirmedPin = pin
                state = States.CONFIRM
                pinText.text = providePinLabel()
                shake(false)
            }

            // Green dots replace the entry when both entries match.
            States.CONFIRM -> {
                if (pin == unconfirmedPin) {
                    pinLayout.removeAllViews()
                    for (i in 0..3)
                        pinLayout.addView(positiveCircle())
                    onPinCreated(pin)
                } else {
                    // A mismatch drops the first entry and returns to SETUP, so the user enters
                    // both entries again.
                    unconfirmedPin = ""
                    state = States.SETUP
                    shake()
                    pinText.text = providePinLabel()
                }
            }

            // UNKNOWN, an empty stored PIN, accepts no entry.
            States.UNKNOWN -> shake()
            else -> {}
        }
    }

    /**
     * Checks the entry against the stored PIN through Settings; a wrong one goes to incorrectPin
     * and counts toward the lockout.
     */
    fun checkPin() {
        AnalyticsManager.sendEvent(AnalyticsManager.Event.PinPasswordUsed)
        if (Settings.checkPin(pin)) {
            // A right PIN ends the run of wrong ones.
            tries = 0
            // After a right PIN, CHANGE moves on to entering a new one, DISABLE turns the PIN off,
            // and COMMON shows green dots and opens home.
            when (state) {
                States.CHANGE -> {
                    state = States.SETUP
                    pinText.text = providePinLabel()
                    shake(true)
                }

                States.DISABLE -> Settings.setPinEnabled(false)
                else -> {
                    pinLayout.removeAllViews()
                    for (i in 0..3)
                        pinLayout.addView(positiveCircle())
                    goToHome()
                }
            }
        } else
            incorrectPin()
    }


    fun onPinCreated(pin: String) {
        // Locks the confirm button so the two-second wait before leaving cannot be cut short by
        // another confirm.
        keyboard.findViewById<ImageButton>(R.id.pin_confirm).isClickable = false
        Settings.setPin(pin)
        // A changed PIN gets a snackbar, while a new PIN gets the dialog; the view check stops the
        // snackbar from being shown on a destroyed view.
        if (changingPin) {
            view ?: return
            SharedActions.showCustomSnackbar(
                requireView(),
                getString(R.string.PIN_changed),
                requireActivity(),
                scope = lifecycleScope
            )
        } else {
            pinDialog?.getDialog(requireContext(), false)
            pinDialog?.show()
        }
        // Moves on by itself after two seconds unless the dialog callback or canGoBack cancels the
        // runnable first.
        handler.postDelayed(
            runnable,
            2000L
        )
    }

    /**
     * Passes the view model's logout result to logout.
     */
    private val logoutObserver = Observer<Boolean> { logout(it) }

    var handler: Handler = Handler()
    /**
     * Closes the dialog if it is still showing and then moves on, the same as the dialog's own
     * callback.
     */
    val runnable: Runnable = Runnable {
        if (pinDialog?.isShowing == true) pinDialog?.dialog?.dismiss()
        goNextScreen()
    }

    /**
     * Removing the pending runnable first makes sure a dialog-triggered exit does not navigate a
     * second time.
     */
    internal fun goNextScreen() {
        handler.removeCallbacks(runnable)
        pinDialog?.hide()
        // When Navigation is detached, the move is postponed with navigateToHome and done in
        // onResume.
        if (Navigation.isAttached)
            goToHome()
        else
            navigateToHome = true
    }

    /**
     * Inflated without a parent, so the dot takes pinLayout's layout params when it is added.
     */
    private fun circle(filled: Boolean): ConstraintLayout {
        return layoutInflater.inflate(
            if (filled)
                R.layout.pin_active
            else
                R.layout.pin_stroke,
            null,
            false
        ) as ConstraintLayout
    }

    private fun positiveCircle(): ConstraintLayout {
        return layoutInflater.inflate(
            R.layout.pin_positive,
            null,
            false
        ) as ConstraintLayout
    }

    /**
     * The red dot that shake shows for a wrong PIN.
     */
    internal fun negativeCircle(): ConstraintLayout {
        return layoutInflater.inflate(
            R.layout.pin_negative,
            null,
            false
        ) as ConstraintLayout
    }

    /**
     * Shakes and clears the entry without the error dots.
     */
    fun shake() {
        shake(true)
    }

    fun shake(anim: Boolean) {
        shake(anim, false)
    }

    /**
     * Runs in lifecycleScope, so the 500 ms pause does not block the UI thread. Taps are disabled
     * during the pause, and the entry is cleared and four empty dots rebuilt only after it.
     */
    fun shake(anim: Boolean, wrong: Boolean) {
        // resets the entered pin, optionally showing the error state first
        lifecycleScope.launch {
            // Blocking the keyboard stops new digits from filling dots that are about to be
            // replaced.
            disableKeyboard()
            if (wrong) {
                pinLayout.removeAllViews()
                for (i in 0..3)
                    pinLayout.addView(negativeCircle())
                vibrate(false)
            }
            if (anim)
                animate(pinLayout, R.anim.shake_animation)
            // Keeps the red dots or the shake visible for half a second before the reset.
            delay(500)
            pin = ""
            pinTmp = ""
            pinLayout.removeAllViews()
            setupPinLayout(pinLayout)
            enableKeyboard()
        }
    }

    /**
     * Only switches off clicking for each child; enableKeyboard switches it back on.
     */
    fun disableKeyboard() {
        for (i in 0 until keyboard.childCount)
            keyboard.getChildAt(i).isClickable = false;
    }

    /**
     * Shows the system prompt only in COMMON with Touch ID enabled and usable hardware; it is
     * called on each resume and from the fingerprint button.
     */
    private fun prepareFingerprintAuth() {

        if (state == States.COMMON && Settings.touchIdEnabled() &&
            HardwareUtils.canUseFingerprint(requireContext())
        ) {
            var executor = ContextCompat.getMainExecutor(requireContext())
            var biometricPrompt =
                BiometricPrompt(
                    this, executor, object
                        : BiometricPrompt.AuthenticationCallback() {
                        // Only success is overridden, so errors and failed matches leave the PIN
                        // keypad in use.
                        override fun onAuthenticationSucceeded(
                            result: BiometricPrompt.AuthenticationResult
                        ) {
                            super.onAuthenticationSucceeded(result)
                            AnalyticsManager.sendEvent(AnalyticsManager.Event.PinTouchIdUsed)
                            tries = 0
                            goToHome()
                        }
                    })
            // The negative button returns to PIN entry, and no extra confirmation is required
            // after a match.
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(requireContext().getString(R.string.biometrics_title))
                .setSubtitle(requireContext().getString(R.string.biometrics_subtitle))
                .setNegativeButtonText(requireContext().getString(R.string.biometrics_use_pin))
                .setConfirmationRequired(false).build()

            biometricPrompt.authenticate(promptInfo)
        }
    }

    /**
     * The flag is cleared first, so a later onResume does not navigate again.
     */
    private fun goToHome() {
        navigateToHome = false
        Navigation.replaceCurrentFlow(FlowTag.HOME)
    }


    fun enableKeyboard() {
        for (i in 0 until keyboard.childCount)
            keyboard.getChildAt(i).isClickable = true;
    }


    /**
     * API 26 and later need a VibrationEffect; older versions take the duration directly.
     */
    fun vibrate(duration: Long) {
        val v = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(duration)
        }
    }

    /**
     * A click gives 50 ms, and an error from shake gives 300 ms.
     */
    fun vibrate(click: Boolean) {
        if (click) vibrate(50)
        else vibrate(300)
    }

    fun animate(view: View, anim: Int) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                view.context,
                anim
            )
        )
    }

    /**
     * The entry is cleared at once, before the shake coroutine clears it again. Example: with
     * tries at 2, a wrong PIN makes it 3, which starts the lockout and sets tries back to 0.
     */
    fun incorrectPin() {
        pin = ""
        pinTmp = ""
        // The third wrong entry in a row starts the lockout and resets the count, which outlives
        // this fragment instance.
        if (++tries >= 3) {
            limitOver()
            tries = 0
        } else {
            shake(true, true)
        }
    }


    /**
     * The start time saved here is what Timer.onBind and onResume read to work out and restore the
     * lockout.
     */
    private fun limitOver() {
        Settings.saveIncorrectPinTime(System.currentTimeMillis())
        activity?.bindService(
            Intent(context, Timer::class.java), timerConnection, Context.BIND_AUTO_CREATE
        )

    }

    /**
     * Counts down the lockout in a bound service, so the countdown does not depend on the
     * fragment's view; ticks and the end are sent as package-targeted broadcasts.
     */
    class Timer : Service() {
        /**
         * The logout path sets this to false so that remaining ticks send nothing.
         */
        var isActive: Boolean = true

        inner class TimerBinder : Binder() {
            fun getTimer(): Timer {
                return this@Timer
            }
        }

        /**
         * A started service is restarted by the system after being killed; binding alone, as the
         * fragment does, does not start it this way.
         */
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            return START_STICKY
        }

        /**
         * Works out the seconds left from the saved start time; with no saved time, the current
         * time is used, so the lockout ends at once.
         */
        override fun onBind(p0: Intent?): IBinder? {
            val now = System.currentTimeMillis()
            val time = Settings.getIncorrectPinTime() ?: now
            // lockout lasts 60 seconds from the last incorrect attempt
            val seconds = 60 - (now - time) / 1000
            // Example: a lockout that started 20.5 s ago gives 20 whole seconds after integer
            // division, so 40 s remain; at 60 s or more the lockout is ended at once.
            if (seconds > 0) startTimer(seconds)
            else finishTimer()

            return binder
        }

        val binder = TimerBinder()

        private fun startTimer(seconds: Long) {
            // Counts down from the remaining milliseconds and ticks once a second.
            object : CountDownTimer(seconds * 1000, 1000) {
                /**
                 * Whole seconds are truncated, so 39,999 ms shows as 39.
                 */
                override fun onTick(millisUntilFinished: Long) {
                    if (isActive)
                        onTimerTick((millisUntilFinished / 1000).toInt())
                }

                override fun onFinish() {
                    finishTimer()
                }

            }.start()
        }


        private fun onTimerTick(seconds: Int) {
            // The stored seconds are updated only when a value already exists.
            Settings.secondsLeft()?.let {
                Settings.setSecondsLeft(seconds)
            }

            // Setting the package limits delivery to this app, whose receivers are registered as
            // not exported.
            val intent = Intent("mob.exchange.tech.conn.timer")
            intent.setPackage(packageName)
            intent.putExtra("seconds", seconds)
            sendBroadcast(intent)
        }

        /**
         * Clears the saved lockout so onResume and onBind no longer see one, tells the fragment
         * through a broadcast, and stops the service.
         */
        fun finishTimer() {
            Settings.resetIncorrectPinTime()
            Settings.resetSecondsLeft()
            val intent = Intent("mob.exchange.tech.conn.timer_finished")
            intent.setPackage(packageName)
            sendBroadcast(intent)
            stopSelf()
        }
    }

    /**
     * Keeps a direct reference to the service, so logout can stop its countdown.
     */
    val timerConnection = object : ServiceConnection {
        override fun onServiceConnected(p0: ComponentName?, binder: IBinder) {
            val timeBinder = binder as Timer.TimerBinder
            timer = timeBinder.getTimer()
        }

        override fun onServiceDisconnected(p0: ComponentName?) {

        }
    }

    /**
     * Created once and reused; onTimerTick checks this same instance by reference before swapping
     * it in.
     */
    val triesOverText by lazy {
        TextView(context).apply {
            text = getString(
                R.string.pin_tries_over,
                Settings.secondsLeft()
            )
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            textSize = 12f
        }
    }

    /**
     * Reads the seconds from the broadcast, or falls back to the stored seconds and then 0.
     */
    val timerReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val time = intent?.getIntExtra(
                    "seconds",
                    Settings.secondsLeft() ?: 0
                ) ?: Settings.secondsLeft()
                onTimerTick(time ?: 0)
            }
        }
    }

    fun onTimerTick(seconds: Int) {
        // The dots are replaced only on the first tick; later ticks only update the text.
        if (pinLayout.getChildAt(0) !== triesOverText) {
            pinLayout.removeAllViews()
            pinLayout.addView(triesOverText)
        }

        // The text is set through runOnUiThread, so the update runs on the main thread.
        activity?.runOnUiThread {
            triesOverText.text = getString(R.string.pin_tries_over, seconds)
        }
    }


    val timerFinished by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(p0: Context?, p1: Intent?) {
                onTimerFinished()
            }
        }
    }

    /**
     * Unbinds the service, which may already be gone, so errors are reported rather than thrown.
     * It then clears the saved lockout and rebuilds four empty dots, which also lets onNumberClick
     * accept digits again.
     */
    fun onTimerFinished() {
        try {
            activity?.unbindService(timerConnection)
        } catch (e: Exception) {
            ErrorWrapper.onError(e)
        }
        Settings.resetIncorrectPinTime()
        pinLayout.removeAllViews()
        setupPinLayout(pinLayout)
    }

    /**
     * Opens one dialog at a time. On confirm, it stops any running countdown, clears the lockout
     * and then asks the view model to log out.
     */
    private fun onLogoutClicked() {
        if (logoutDialog?.isShowing == true) return
        AnalyticsManager.sendEvent(AnalyticsManager.Event.SettingsMainLogout)
        logoutDialog = LogoutDialog(requireActivity()) {
            // Setting isActive first means no tick broadcast is sent between here and finishTimer.
            timer?.isActive = false
            timer?.finishTimer()
            try {
                activity?.unbindService(timerConnection)
            } catch (e: Exception) {
                ErrorWrapper.onError(e)
            }
            onTimerFinished()
            Settings.resetIncorrectPinTime()
            viewModel.logout()
        }.customDialog
        logoutDialog?.show()
    }

    /**
     * Logs out locally when the server logout succeeded or the network is connected; the dialog is
     * dismissed either way.
     */
    private fun logout(success: Boolean) {
        if (success || NetworkBroadcast.isConnected() == true) {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.AccountSettingsLogOutClicked)
            SharedActions.logout()
        }
        logoutDialog?.dismiss()
    }
}
