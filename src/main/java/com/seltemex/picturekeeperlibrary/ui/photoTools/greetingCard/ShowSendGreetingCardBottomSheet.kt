package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Opens the send sheet for a finished card over [listenerFragment], as its child, so the sheet
 * finds the fragment to report to as its parent; [listenerFragment] must implement
 * CardSendingOptionsBottomSheetListener. The template's page count picks the suggested file type.
 */
fun showSendGreetingCardBottomSheet(cardTemplate: CardTemplate, listenerFragment: Fragment) {
    val sheet = SendGreetingCardBottomSheetFragment().apply {
        arguments = bundleOf("isSinglePageTemplate" to cardTemplate.isSinglePageTemplate)
    }
    sheet.show(listenerFragment.childFragmentManager, SendGreetingCardBottomSheetFragment::class.java.simpleName)
}
