package co.cytero.core

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import co.cytero.videoapp.repositories.IOrientationRepository
import javax.inject.Inject

/** Base of the phone activities: it reports the screen orientation to the repository. */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var orientationRepository: IOrientationRepository

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationRepository.setOrientation(newConfig.orientation)
    }
}
