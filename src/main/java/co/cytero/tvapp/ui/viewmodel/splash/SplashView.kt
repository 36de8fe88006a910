/*
 * Splash screen view. It picks a background or logo from app config when built, then either opens
 * the main activity or shows a request error for a given message id.
 */
package co.cytero.tvapp.ui.viewmodel.splash

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import co.cytero.core.CoreApplication
import co.cytero.tvapp.ui.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.AlertHelper

interface SplashView {

    fun showMainScreen()
    fun showError(messageId: Int)

    class Impl(private val activity: Activity) : SplashView {

        init {
            // A config flag chooses between a full background drawable on the root view and the
            // welcome logo in the banner image.
            if (CoreApplication.config.settings.showTvSplashBackground) {
                activity.findViewById<View>(R.id.root_view).setBackgroundResource(R.drawable.tv_splash_screen)
            } else {
                activity.findViewById<ImageView>(R.id.splash_screen_banner_image).setImageResource(R.drawable.welcome_logo)
            }
        }

        override fun showMainScreen() {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            // Finishing the splash activity removes it from the back stack, so pressing back from
            // the main screen does not return here.
            this.activity.finish()
        }

        override fun showError(messageId: Int) {
            AlertHelper.showRequestError(activity, messageId)
        }
    }
}
