/*
 * Starts the app: builds the video player, image loader, database, settings store and view models,
 * then shows the onboarding screen or the main screen depending on the stored tutorial index. The
 * media permission helpers sit alongside. checkPermissions either runs its work at once or
 * launches permissionRequest, whose answer is checked again through hasMediaPermissions and handed
 * to MainViewModel. Settings are read through Context.dataStore, which hands out one DataStore per
 * file. onCreate must run before permissionRequest can answer or onActivityResult can fire, since
 * both use mainViewModel, which onCreate sets.
 */
package com.example.photoswooper

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.media3.exoplayer.ExoPlayer
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import coil3.imageDecoderEnabled
import coil3.video.VideoFrameDecoder
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.database.MediaStatusDatabase
import com.example.photoswooper.ui.theme.PhotoSwooperTheme
import com.example.photoswooper.ui.view.MainScreen
import com.example.photoswooper.ui.view.OnboardingScreen
import com.example.photoswooper.ui.view.requestPermissionsLaunch
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.StatsViewModel
import com.example.photoswooper.utils.ContentResolverInterface
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The one player that shows every video. */
lateinit var player: ExoPlayer

/**
 * Caches one store per file path, because DataStore allows only one active instance per file and a
 * second one built on each read of the property would throw once both are used.
 */
private val dataStores = mutableMapOf<String, DataStore<Preferences>>()

/** The app's settings, one store for each settings file. */
val Context.dataStore: DataStore<Preferences>
    get() = preferencesDataStoreFile("settings").let { file ->
        synchronized(dataStores) {
            // The lock makes the lookup and the creation one step, so two threads reading the
            // property together still get the same store; the factory's lambda just returns the
            // file resolved above.
            dataStores.getOrPut(file.path) { PreferenceDataStoreFactory.create { file } }
        }
    }

/** The permissions that give access to photos and videos on this Android version. */
private val mediaPermissions = when {
    // The third permission lets the user grant access to a chosen subset, and it must stay last,
    // because hasFullMediaAccess takes only the first two entries.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
    )
    // From Android 13 on, photo and video access are separate permissions, and both are needed
    // here.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
    )
    else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** Access to all photos and videos, not only to those the user selected. */
private fun hasFullMediaAccess(context: Context) = mediaPermissions.take(2).all { granted(context, it) }

/** Full access, or on Android 14 and later access to the photos and videos the user selected. */
fun hasMediaPermissions(context: Context) = hasFullMediaAccess(context) ||
    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
        granted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))

/**
 * Runs [onGranted] with full access to the media; else, also with access only to the user's
 * selection, asks for it, and the answer goes to MainActivity.
 */
fun checkPermissions(context: Context, onGranted: suspend () -> Unit) {
    // Access to the selected items alone does not pass this check, so that user is asked again. On
    // Android 12 and earlier, take(2) of the one-element array is just READ_EXTERNAL_STORAGE, so
    // that single grant is enough. When the context is not a MainActivity, no request is made and
    // onGranted never runs.
    if (hasFullMediaAccess(context)) {
        // The scope is bound to no lifecycle, so onGranted keeps running even if the activity goes
        // away; it starts on the main thread.
        CoroutineScope(Dispatchers.Main).launch { onGranted() }
    } else {
        (context as? MainActivity)?.permissionRequest?.launch(mediaPermissions)
    }
}

/**
 * Owns the player, database and view models for its lifetime, and receives the answers to the
 * permission and delete requests.
 */
class MainActivity : ComponentActivity() {
    /**
     * Set in onCreate; the permission callback and onActivityResult both read it, so neither may
     * fire before onCreate.
     */
    lateinit var mainViewModel: MainViewModel
    /**
     * Opened in onCreate and closed in onDestroy; its DAO feeds both view models.
     */
    lateinit var database: MediaStatusDatabase

    /**
     * Registered as a field so that it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    internal val permissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The answer map is ignored and the state is checked again, so granting only the selected
        // items on Android 14 also counts as success.
        if (hasMediaPermissions(this)) requestPermissionsLaunch(mainViewModel)
        else mainViewModel.updatePermissionsGranted(false)
    }

    /**
     * The opt-in is needed for SingletonImageLoader.setUnsafe, which replaces Coil's app-wide
     * loader without checks.
     */
    @OptIn(DelicateCoilApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Each creation of the activity builds a new player into the top-level property, and
        // onDestroy releases it.
        player = ExoPlayer.Builder(this).build()
        // Decoding through BitmapFactory, not ImageDecoder, so that images load under Robolectric too
        val imageLoader = ImageLoader.Builder(this)
            .imageDecoderEnabled(false)
            .components { add(VideoFrameDecoder.Factory()) }
            .build()
        // Makes the same loader the app-wide default, so composables that use the singleton also
        // decode video frames; MainScreen receives it directly as well.
        SingletonImageLoader.setUnsafe(imageLoader)
        database = MediaStatusDatabase.build(this)
        // Wraps the store from Context.dataStore; the view model and the setContent block below
        // read the same settings through it.
        val dataStoreInterface = DataStoreInterface(dataStore)
        mainViewModel = MainViewModel(
            this, ContentResolverInterface(contentResolver), database.mediaStatusDao(), dataStoreInterface
        )
        // Reads from the same database that MainViewModel is given.
        val statsViewModel = StatsViewModel(database.mediaStatusDao())

        setContent {
            PhotoSwooperTheme {
                Surface {
                    // Starts as null, so nothing is drawn until the stored index has been read,
                    // rather than briefly showing the wrong screen.
                    val tutorialIndex by dataStoreInterface.getIntSettingValue(IntPreference.TUTORIAL_INDEX.setting)
                        .collectAsState(null)
                    // Until the value is read, skip review falls back to its declared default,
                    // false.
                    val skipReview by dataStoreInterface.getBooleanSettingValue(BooleanPreference.SKIP_REVIEW.setting)
                        .collectAsState(BooleanPreference.SKIP_REVIEW.default)
                    // Index 0 shows onboarding. OnboardingScreen writes 1 or a value past the last
                    // tutorial index, and as soon as that value is emitted this switches to
                    // MainScreen.
                    when (tutorialIndex) {
                        null -> {}
                        0 -> OnboardingScreen(mainViewModel)
                        else -> MainScreen(statsViewModel, mainViewModel, imageLoader, skipReview)
                    }
                }
            }
        }
    }

    @Deprecated("The system's delete request answers through startIntentSenderForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the request code and whether the system answered RESULT_OK; any other result,
        // including a cancel, is passed as false.
        mainViewModel.onDeleteRequestResult(requestCode, resultCode == RESULT_OK)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the top-level player and closes the database on every destroy, including one
        // caused by a configuration change.
        player.release()
        database.close()
    }
}
