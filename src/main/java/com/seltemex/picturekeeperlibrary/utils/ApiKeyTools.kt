package com.seltemex.picturekeeperlibrary.utils

/**
 * The app keeps its API keys encrypted in string resources (open_ai_api_key_encrypted with
 * secret_key_for_apis). This project holds no key and no way to decrypt one: the function hands
 * back [encryptedApiKey] as it is, unchanged, and ignores [secretKey]. With the resources left
 * empty, requests go out with an empty key, which the stand-in services accept.
 */
@Suppress("UNUSED_PARAMETER")
fun decryptApiKey(encryptedApiKey: String, secretKey: String): String = encryptedApiKey
