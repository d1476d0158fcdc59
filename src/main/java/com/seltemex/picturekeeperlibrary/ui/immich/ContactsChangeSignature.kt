/*
 * Packs two timestamps into a string tagged "v2" and reads it back, so serialize and parse
 * round-trip; parse returns null for null input, a wrong tag or part count, or a non-numeric
 * field.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

data class ContactsChangeSignature(
    val maxUpdatedAt: Long,
    val maxDeletedAt: Long
) {
    fun serialize(): String = "v2:$maxUpdatedAt:$maxDeletedAt"

    companion object {
        fun parse(raw: String?): ContactsChangeSignature? {
            val parts = raw?.split(":") ?: return null
            // For example, "v2:5:7" gives (5, 7), while "v1:5:7" or "v2:5" gives null.
            if (parts.size != 3 || parts[0] != "v2") {
                return null
            }
            val modified = parts[1].toLongOrNull() ?: return null
            val deleted = parts[2].toLongOrNull() ?: return null
            return ContactsChangeSignature(modified, deleted)
        }
    }
}
