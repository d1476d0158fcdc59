/*
 * Immutable record of one greeting card template: its occasion, page images and back-page colors
 * as Int values, nullable inside-page settings, and its placeholders.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

data class CardTemplate(
    val templateId: Int,
    val occasion: Occasion,
    val isSinglePageTemplate: Boolean,
    val frontPageBackgroundImage: Int,
    val insideLeftPageBackgroundImage: Int?,
    val thumbnailImage: Int,
    val insidePageMirroring: InsidePageMirroring?,
    val backPageBackgroundColor: Int,
    val backPageTextColor: Int,
    val placeholders: List<Placeholder>
)
