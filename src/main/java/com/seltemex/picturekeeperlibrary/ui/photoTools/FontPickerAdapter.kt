package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.databinding.FontPickerListItemBinding
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption

/**
 * Lists every TypefaceOption by name, each row drawn in its own font, for the font picker sheets
 * of the photo editor and the card designer. A tap reports the font and its row.
 */
class FontPickerAdapter(
    private val onClick: (TypefaceOption, Int) -> Unit
) : RecyclerView.Adapter<FontPickerAdapter.TypefaceViewHolder>() {

    private val typefaceOptions = TypefaceOption.entries

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypefaceViewHolder {
        val binding = FontPickerListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TypefaceViewHolder(binding)
    }

    override fun getItemCount(): Int = typefaceOptions.size

    override fun onBindViewHolder(holder: TypefaceViewHolder, position: Int) {
        val typefaceOption = typefaceOptions[position]
        holder.binding.root.text = typefaceOption.fontName
        holder.binding.root.typeface = typefaceOption.typeface
        // The position is read at click time, so a row that moved reports where it is now.
        holder.binding.root.setOnClickListener {
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) onClick(typefaceOptions[currentPosition], currentPosition)
        }
    }

    class TypefaceViewHolder(val binding: FontPickerListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
