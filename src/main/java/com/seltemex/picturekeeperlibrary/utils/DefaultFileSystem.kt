/*
 * Enumerates three default file system choices; UNKNOWN is neither SAF nor OTG.
 */
package com.seltemex.picturekeeperlibrary.utils

enum class DefaultFileSystem { SAF, OTG, UNKNOWN }
