/*
 * Holds the shared Moshi instance and timeouts used to build API clients; JvmName fixes the Java
 * class name.
 */
@file:JvmName("PkcApiServiceKt")

package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Lets Moshi build reflective adapters for Kotlin classes.
 */
internal val moshi: Moshi =
    Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

internal const val API_REQUEST_TIMEOUT_IN_MILLIS = 60000L
internal const val SIGN_OUT_ON_ERROR_API_REQUEST_TIMEOUT_IN_MILLIS = 5000L
