/*
 * Gives typed access to a Preferences DataStore, one key per setting string. Each getter maps the
 * store's data flow to that key's value, or to a default when the key is absent, and emits only
 * when that value changes. Each setter edits one key. Boolean and int defaults come from the
 * preference enum entry whose setting equals the key name.
 */
package com.example.photoswooper.utils

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.IntPreference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Reads and writes the app's settings. Each getter falls back to the default of the preference
 * enum entry that owns the key.
 */
class DataStoreInterface(private val dataStore: DataStore<Preferences>) {

    /**
     * dataStore.data emits on a change to any key; distinctUntilChanged drops emissions where this
     * key's value is the same, so writing another setting does not re-emit here.
     */
    private fun <T> getSettingValue(key: Preferences.Key<T>, default: T): Flow<T> =
        dataStore.data.map { it[key] ?: default }.distinctUntilChanged()

    private suspend fun <T> setSettingValue(value: T, key: Preferences.Key<T>) {
        // edit runs as one atomic read-modify-write and suspends until it is stored.
        dataStore.edit { it[key] = value }
    }

    /**
     * The enum lookup runs when the getter is called, not when the flow is collected; a setting
     * string that matches no BooleanPreference entry makes first() throw NoSuchElementException.
     */
    fun getBooleanSettingValue(setting: String): Flow<Boolean> = getSettingValue(
        booleanPreferencesKey(setting),
        BooleanPreference.entries.first { it.setting == setting }.default
    )

    suspend fun setBooleanSettingValue(value: Boolean, setting: String) =
        setSettingValue(value, booleanPreferencesKey(setting))

    /**
     * Same lookup as the boolean getter, over IntPreference entries; an unknown setting string
     * throws at call time.
     */
    fun getIntSettingValue(setting: String): Flow<Int> = getSettingValue(
        intPreferencesKey(setting),
        IntPreference.entries.first { it.setting == setting }.default
    )

    suspend fun setIntSettingValue(value: Int, setting: String) =
        setSettingValue(value, intPreferencesKey(setting))

    suspend fun setLongSettingValue(value: Long, setting: String) =
        setSettingValue(value, longPreferencesKey(setting))

    /** Saved app state (the filter, the stack); an empty string when nothing is saved. */
    fun getStringSettingValue(setting: String): Flow<String> =
        getSettingValue(stringPreferencesKey(setting), "")

    suspend fun setStringSettingValue(value: String, setting: String) =
        setSettingValue(value, stringPreferencesKey(setting))
}
