/*
 * Puts the first choice of a Smart Text chat completion into the card's text editor, and keeps the
 * replaced text so it can be undone.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.view.View
import android.widget.Toast

import com.aallam.openai.api.chat.ChatCompletion
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

fun CardDesignerFragment.showSmartTextResponse(chatCompletion: ChatCompletion) {
    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE

    // Null when choices is empty or the first choice has no content, and both cases go to the
    // error branch.
    val chatMessage = chatCompletion.choices.firstOrNull()?.message?.content

    if (chatMessage == null) {
        Toast.makeText(requireActivity(), "Something went wrong while fetching Smart Text response", Toast.LENGTH_SHORT).show()
        logMessage("Smart Text response message was null")
    } else {
        // Must come before setText, which would otherwise lose the old text.
        smartTextUndoList.add(binding.textEditorLayout.editTextChangeText.text.toString())
        binding.textEditorLayout.editTextChangeText.setText(chatMessage)

        updateSmartTextUndoButton()
    }
}
