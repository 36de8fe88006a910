package co.cytero.videoapp

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.auth.bindSignInForm
import co.cytero.videoapp.domain.auth.AuthInteractorPhone
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The phone's sign-in with e-mail and password. A sign-in ends the screen with RESULT_OK (the
 * session has changed); a refused one shows the error and leaves it open. With
 * EXTRA_SHOW_SKIP_BUTTON a skip button ends it with RESULT_CANCELED and EXTRA_SKIP_BUTTON_CLICKED.
 * Unless IGNORE_PROFILE_INFO is set, a user without a display name goes on to the profile form.
 */
class EmailAuthActivity : AppCompatActivity() {

    @Inject
    lateinit var authInteractor: AuthInteractorPhone

    @Inject
    lateinit var schedulers: SchedulersSet

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        CyteroApplication.getInstance().appComponent.inject(this)
        setResult(RESULT_CANCELED)
        bindSignInForm(authInteractor::signIn, schedulers, disposables) { user ->
            if (!intent.getBooleanExtra(EXTRA_IGNORE_PROFILE_INFO, false) && user.displayName.isNullOrEmpty()) {
                startActivity(Intent(this, EditDetailsActivity::class.java))
            }
            setResult(RESULT_OK)
            finish()
        }
        findViewById<Button>(R.id.skip_button).apply {
            setVisible(intent.getBooleanExtra(EXTRA_SHOW_SKIP_BUTTON, false))
            setOnClickListener {
                setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_SKIP_BUTTON_CLICKED, true))
                finish()
            }
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FROM = "extra_from"
        const val EXTRA_IGNORE_PROFILE_INFO = "IGNORE_PROFILE_INFO"
        const val EXTRA_SHOW_SKIP_BUTTON = "EXTRA_SHOW_SKIP_BUTTON"
        const val EXTRA_SKIP_BUTTON_CLICKED = "EXTRA_SKIP_BUTTON_CLICKED"
    }
}
