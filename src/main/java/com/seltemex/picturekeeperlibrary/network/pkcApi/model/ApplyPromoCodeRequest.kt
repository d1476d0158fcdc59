package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonClass

/* ---------- Root request object ---------- */
@JsonClass(generateAdapter = true)
data class ApplyPromoCodeRequest(
  val action: String = "applyPromoCode",
  val platform: String = "Android",
  val token: String? = null,
  val data: ApplyPromoCodeData
)
