package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

/**
 * The file types a finished card can be sent as. The name, lowercased, is the file extension; the
 * send sheet lists them in this order and shows the name as the label.
 */
enum class OutputFileType {
    JPG,
    PNG,
    PDF
}
