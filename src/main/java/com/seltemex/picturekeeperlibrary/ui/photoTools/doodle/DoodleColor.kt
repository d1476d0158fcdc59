package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

/**
 * The colour that new brush strokes are drawn with, as an ARGB int.
 */
class DoodleColor(val color: Int)
