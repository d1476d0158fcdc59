package com.seltemex.picturekeeperlibrary.ui

/**
 * What a fragment asks of MainActivity's bottom navigation while it is on top. UNCHANGED leaves
 * it as the fragment below left it.
 */
enum class BottomNavigationViewVisibility {
    VISIBLE,
    GONE,
    UNCHANGED
}
