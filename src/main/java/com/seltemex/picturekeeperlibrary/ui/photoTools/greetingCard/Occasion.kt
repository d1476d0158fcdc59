package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

/**
 * The occasion a card template is made for. It picks the random greetings that text placeholders
 * start with, and [outputFileName] is the first part of every file the card is sent or saved as
 * (the page number and a timestamp follow it).
 */
enum class Occasion(val outputFileName: String) {
    HAPPY_HOLIDAYS("Happy-Holidays-Card")
}
