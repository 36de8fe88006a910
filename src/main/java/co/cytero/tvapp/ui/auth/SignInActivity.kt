package co.cytero.tvapp.ui.auth

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.User
import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.show
import co.cytero.tvapp.domain.auth.AuthInteractorTv
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * The TV sign-in screen that MainRouterTVImpl.showAuthScreen opens: e-mail and password against
 * the backend. A sign-in ends the screen with RESULT_OK (the session has changed); a refused one
 * shows the error and leaves the screen open, with RESULT_CANCELED.
 */
class SignInActivity : FragmentActivity() {

    @Inject
    lateinit var authInteractor: AuthInteractorTv

    @Inject
    lateinit var schedulers: SchedulersSet

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        CyteroApplication.getInstance().appComponent.inject(this)
        setResult(RESULT_CANCELED)
        bindSignInForm(authInteractor::signIn, schedulers, disposables) {
            setResult(RESULT_OK)
            finish()
        }
        findViewById<EditText>(R.id.email).requestFocus()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FROM = "extra_from"
    }
}

/**
 * The e-mail and password form of activity_sign_in: its button signs in through [signIn]. A
 * refused sign-in shows wrong e-mail or password (401) or any other failure of the request, and
 * leaves the form open; a sign-in goes on to [signedIn].
 */
fun Activity.bindSignInForm(
    signIn: (String, String) -> Single<NetworkResult<User>>,
    schedulers: SchedulersSet,
    disposables: CompositeDisposable,
    signedIn: (User) -> Unit
) {
    val email = findViewById<EditText>(R.id.email)
    val password = findViewById<EditText>(R.id.password)
    val error = findViewById<TextView>(R.id.sign_in_error)
    findViewById<Button>(R.id.sign_in_button).setOnClickListener {
        disposables.add(signIn(email.text.toString().trim(), password.text.toString())
            .subscribeOn(schedulers.io)
            .observeOn(schedulers.main)
            .subscribe { result ->
                when (result) {
                    is NetworkResult.Error -> {
                        val wrong = (result.exception as? HttpException)?.code() == HttpURLConnection.HTTP_UNAUTHORIZED
                        error.setText(if (wrong) R.string.sign_in_wrong_credentials else R.string.error_request_failed)
                        error.show()
                    }
                    is NetworkResult.Success -> signedIn(result.data)
                }
            })
    }
}
