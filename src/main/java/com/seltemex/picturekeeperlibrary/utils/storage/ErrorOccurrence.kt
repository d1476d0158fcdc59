/*
 * Holds an error id, how often it occurred, and its latest timestamp.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

data class ErrorOccurrence(val errorId: Int, val count: Int, val lastTimestamp: Long)
