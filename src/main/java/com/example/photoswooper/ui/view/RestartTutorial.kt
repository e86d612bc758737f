/*
 * Writes tutorial index 1 and the current time as the tutorial start time, then launches
 * MainActivity and ends the process. Both writes are awaited suspend calls, so they finish before
 * the restart begins.
 */
package com.example.photoswooper.ui.view

import android.content.Context
import android.content.Intent
import android.icu.util.Calendar
import com.example.photoswooper.MainActivity
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.LongPreference
import com.example.photoswooper.utils.DataStoreInterface
import kotlin.system.exitProcess

// Resets the tutorial progress, then relaunches the app and kills the current process
suspend fun restartTutorial(
    dataStoreInterface: DataStoreInterface,
    context: Context
) {
    dataStoreInterface.setIntSettingValue(
        1, IntPreference.TUTORIAL_INDEX.setting
    )
    // Milliseconds since the epoch from ICU Calendar, stored as the new tutorial start.
    dataStoreInterface.setLongSettingValue(
        Calendar.getInstance().timeInMillis, LongPreference.TUTORIAL_START_TIME.setting
    )

    // The launch request goes out first, because exitProcess(0) ends the JVM with status 0 and
    // never returns.
    context.startActivity(Intent(context, MainActivity::class.java))
    exitProcess(0)
}
