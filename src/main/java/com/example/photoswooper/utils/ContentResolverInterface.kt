package com.example.photoswooper.utils

import java.io.InputStream

/**
 * The two request codes must stay different so callers can tell the results apart.
 */
val DELETE_FILE_GROUP_REQUEST_CODE: Int = 100
val DELETE_FILE_REQUEST_CODE: Int = 102
// Stub: the stream is not read and "-1" is always returned as the hash
fun calculateMediaHash(fileInputStream: InputStream): String {
	return "-1"
}
