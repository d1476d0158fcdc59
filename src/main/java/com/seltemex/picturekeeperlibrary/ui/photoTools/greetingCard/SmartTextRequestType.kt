package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

/**
 * What "Smart Text" asks the chat model to do with the card's text: say it again in other words
 * at about the same length, make it about half as long again, or cut it to about 70%.
 */
enum class SmartTextRequestType {
    REWRITE,
    LONGER,
    SHORTER
}
