/*
 * Empty app-level module that lets Glide generate its annotation-based API.
 */
package com.seltemex.picturekeeperlibrary.utils.trivial

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class PKCAppGlideModule : AppGlideModule()
