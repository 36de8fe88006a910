package co.cytero.videoapp.ui.userinfo.edit.details

import android.os.Bundle
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.cytero.core.api.model.User
import co.cytero.extenstions.show
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The profile form where a user without a display name fills it in (opened from the chats): first
 * and last name and gender, sent to the backend. Once it accepts them the session's user carries
 * the names, the display name made as the site's users have it (first name and last initial, "Anna B."),
 * and the form ends with RESULT_OK.
 */
class EditDetailsActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_details)
        val user = Session.getInstance().user
        val firstName = findViewById<EditText>(R.id.first_name).apply { setText(user?.firstName) }
        val lastName = findViewById<EditText>(R.id.last_name).apply { setText(user?.lastName) }
        val gender = findViewById<RadioGroup>(R.id.gender)
        val error = findViewById<TextView>(R.id.details_error)
        findViewById<TextView>(R.id.save_button).setOnClickListener {
            val first = firstName.text.toString().trim()
            val last = lastName.text.toString().trim()
            val chosen = when (gender.checkedRadioButtonId) {
                R.id.gender_male -> Gender.Male
                R.id.gender_female -> Gender.Female
                else -> null
            }
            if (first.isEmpty() || last.isEmpty() || chosen == null) {
                error.setText(R.string.details_incomplete)
                error.show()
                return@setOnClickListener
            }
            disposables.add(CyteroApplication.getInstance().appComponent.dataRepository()
                .changeUserDetails(first, last, chosen, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Session.getInstance().user = named(user, first, last)
                    setResult(RESULT_OK)
                    finish()
                }, {
                    error.setText(R.string.error_request_failed)
                    error.show()
                }))
        }
    }

    private fun named(user: User?, first: String, last: String): User = Gson().fromJson(JsonObject().apply {
        addProperty("id", user?.id)
        addProperty("firstName", first)
        addProperty("lastName", last)
        addProperty("displayName", "$first ${last.first()}.")
        addProperty("anonymous", false)
    }, User::class.java)

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
