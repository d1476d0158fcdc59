package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Uses the reflection-based Kotlin factory; the Retrofit converter in GooglePhotosPickerNetwork
 * uses this instance.
 */
val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
