package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.text.Layout
import com.seltemex.picturekeeperlibrary.R

/**
 * The holiday card templates the template screen lists, digital (one page, for sending) and
 * print (front and inside page, for folding). Positions and sizes are in half-page units (see
 * Placeholder); the art is plain: one shape on a coloured page.
 */
val HAPPY_HOLIDAYS_CARD_TEMPLATES: List<CardTemplate> = listOf(
    CardTemplate(
        templateId = 1,
        occasion = Occasion.HAPPY_HOLIDAYS,
        isSinglePageTemplate = true,
        frontPageBackgroundImage = R.drawable.greeting_card_holidays_1_front,
        insideLeftPageBackgroundImage = null,
        thumbnailImage = R.drawable.greeting_card_holidays_1_thumbnail,
        insidePageMirroring = null,
        backPageBackgroundColor = 0xFFB71C1C.toInt(),
        backPageTextColor = 0xFFFFFFFF.toInt(),
        placeholders = listOf(
            PhotoPlaceholder(isOnFrontPage = true, positionX = 150, positionY = 160, width = 700, height = 700, rotation = 0f),
            TextPlaceholder(
                isOnFrontPage = true, positionX = 500, positionY = 1180, width = 860, rotation = 0f,
                useRandomMessage = true, placeholderText = "", textColor = 0xFFFFFFFF.toInt(), textSize = 50,
                textAlignment = Layout.Alignment.ALIGN_CENTER, typeface = TypefaceOption.LATO
            )
        )
    ),
    CardTemplate(
        templateId = 2,
        occasion = Occasion.HAPPY_HOLIDAYS,
        isSinglePageTemplate = true,
        frontPageBackgroundImage = R.drawable.greeting_card_holidays_2_front,
        insideLeftPageBackgroundImage = null,
        thumbnailImage = R.drawable.greeting_card_holidays_2_thumbnail,
        insidePageMirroring = null,
        backPageBackgroundColor = 0xFF1B5E20.toInt(),
        backPageTextColor = 0xFFFFFFFF.toInt(),
        placeholders = listOf(
            TextPlaceholder(
                isOnFrontPage = true, positionX = 500, positionY = 220, width = 860, rotation = 0f,
                useRandomMessage = false, placeholderText = "Happy Holidays!", textColor = 0xFFFFF59D.toInt(),
                textSize = 80, textAlignment = Layout.Alignment.ALIGN_CENTER, typeface = TypefaceOption.SERIF
            ),
            PhotoPlaceholder(isOnFrontPage = true, positionX = 100, positionY = 420, width = 380, height = 500, rotation = -4f),
            PhotoPlaceholder(isOnFrontPage = true, positionX = 520, positionY = 440, width = 380, height = 500, rotation = 4f),
            TextPlaceholder(
                isOnFrontPage = true, positionX = 500, positionY = 1200, width = 860, rotation = 0f,
                useRandomMessage = true, placeholderText = "", textColor = 0xFFFFFFFF.toInt(), textSize = 44,
                textAlignment = Layout.Alignment.ALIGN_CENTER, typeface = TypefaceOption.DEFAULT
            )
        )
    ),
    CardTemplate(
        templateId = 3,
        occasion = Occasion.HAPPY_HOLIDAYS,
        isSinglePageTemplate = false,
        frontPageBackgroundImage = R.drawable.greeting_card_holidays_3_front,
        insideLeftPageBackgroundImage = R.drawable.greeting_card_holidays_3_inside,
        thumbnailImage = R.drawable.greeting_card_holidays_3_thumbnail,
        insidePageMirroring = InsidePageMirroring.HORIZONTAL,
        backPageBackgroundColor = 0xFF0D47A1.toInt(),
        backPageTextColor = 0xFFFFFFFF.toInt(),
        placeholders = listOf(
            PhotoPlaceholder(isOnFrontPage = true, positionX = 125, positionY = 250, width = 750, height = 750, rotation = 0f),
            TextPlaceholder(
                isOnFrontPage = true, positionX = 500, positionY = 1250, width = 860, rotation = 0f,
                useRandomMessage = false, placeholderText = "Season's Greetings", textColor = 0xFFFFFFFF.toInt(),
                textSize = 70, textAlignment = Layout.Alignment.ALIGN_CENTER, typeface = TypefaceOption.CURSIVE
            ),
            TextPlaceholder(
                isOnFrontPage = false, positionX = 500, positionY = 770, width = 640, rotation = 0f,
                useRandomMessage = true, placeholderText = "", textColor = 0xFF0D47A1.toInt(), textSize = 48,
                textAlignment = Layout.Alignment.ALIGN_CENTER, typeface = TypefaceOption.LATO
            )
        )
    ),
    CardTemplate(
        templateId = 4,
        occasion = Occasion.HAPPY_HOLIDAYS,
        isSinglePageTemplate = false,
        frontPageBackgroundImage = R.drawable.greeting_card_holidays_4_front,
        insideLeftPageBackgroundImage = R.drawable.greeting_card_holidays_4_inside,
        thumbnailImage = R.drawable.greeting_card_holidays_4_thumbnail,
        insidePageMirroring = InsidePageMirroring.VERTICAL,
        backPageBackgroundColor = 0xFF4A148C.toInt(),
        backPageTextColor = 0xFFFFD54F.toInt(),
        placeholders = listOf(
            TextPlaceholder(
                isOnFrontPage = true, positionX = 500, positionY = 300, width = 860, rotation = 0f,
                useRandomMessage = false, placeholderText = "Warm Wishes", textColor = 0xFFFFD54F.toInt(),
                textSize = 90, textAlignment = Layout.Alignment.ALIGN_CENTER, typeface = TypefaceOption.SERIF
            ),
            PhotoPlaceholder(isOnFrontPage = true, positionX = 200, positionY = 520, width = 600, height = 800, rotation = 0f),
            PhotoPlaceholder(isOnFrontPage = false, positionX = 250, positionY = 150, width = 500, height = 500, rotation = 0f),
            TextPlaceholder(
                isOnFrontPage = false, positionX = 500, positionY = 1050, width = 800, rotation = 0f,
                useRandomMessage = true, placeholderText = "", textColor = 0xFF4A148C.toInt(), textSize = 46,
                textAlignment = Layout.Alignment.ALIGN_NORMAL, typeface = TypefaceOption.DEFAULT
            )
        )
    )
)

/** The greetings a text placeholder can start with, by occasion. */
private val MESSAGES_BY_OCCASION = mapOf(
    Occasion.HAPPY_HOLIDAYS to listOf(
        "Wishing you warmth, laughter and time with the people you love this holiday season.",
        "May your holidays sparkle with joy and your new year be full of happy moments.",
        "Sending you our warmest wishes for a peaceful holiday and a bright new year.",
        "Here's to cozy nights, good food and great company. Happy holidays!",
        "Thinking of you this season and wishing you all the best in the year ahead."
    )
)

/** One of the occasion's greetings, picked at random, for a text placeholder to start with. */
fun fetchRandomMessageForOccasion(occasion: Occasion): String =
    MESSAGES_BY_OCCASION.getValue(occasion).random()
