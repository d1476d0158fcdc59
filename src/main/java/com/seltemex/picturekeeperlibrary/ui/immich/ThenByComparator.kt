package com.seltemex.picturekeeperlibrary.ui.immich

import com.seltemex.picturekeeperlibrary.assets.PhoneAsset

import java.util.Comparator

/**
 * A comparator that allows for sorting by one comparator, then by another for "ties" in the first comparison.
 */
class ThenByComparator(private val thenBy: Comparator<PhoneAsset>) : Comparator<PhoneAsset> {
    /**
     * The given comparator decides first. Ties fall to ascending creationTimestamp, so timestamps
     * 100 and 200 give a negative result and the older asset sorts first.
     */
    override fun compare(o1: PhoneAsset, o2: PhoneAsset): Int {
        // Primary comparison
        val primaryResult = thenBy.compare(o1, o2)

        // If primary comparison is not zero, return its result
        if (primaryResult != 0) return primaryResult

        // Secondary comparison by creation timestamp
        val secondaryResult = compareValues(o1.creationTimestamp, o2.creationTimestamp)

        if (secondaryResult != 0) return secondaryResult

        // Equal in both comparisons
        return 0
    }
}
