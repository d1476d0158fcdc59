/*
 * Lists the greeting-card templates in a RecyclerView and lets the user narrow the list with three
 * filter buttons: Digital for single-page templates and Print for the rest. onCreateView inflates
 * the binding, wires the info dialog, the back button and the filters, and submits the full
 * HAPPY_HOLIDAYS_CARD_TEMPLATES list. changeFilterOption restyles the buttons and submits a
 * filtered copy of that same list. Tapping a row sends its CardTemplate through the adapter's
 * OnClickListener to the activity-scoped MainViewModel, which is asked to add a
 * CardDesignerFragment built from it, while the back button asks the same view model to remove the
 * current fragment.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.CardTemplateListItemBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentCardTemplateBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel

class CardTemplateFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, and every other member reads the view through binding.
     */
    private var _binding: FragmentCardTemplateBinding? = null
    /**
     * Throws a NullPointerException if it is read while _binding is null, so it is only valid
     * after onCreateView has run.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onCreateView before any filter button can reach changeFilterOption, which relies
     * on it already being set.
     */
    private lateinit var templateListAdapter: TemplateListAdapter

    override var isStatusBarColorLight: Boolean = true
    override var statusBarColor = R.color.pk_off_white
    override var navigationBarColor = android.R.color.transparent
    override var applySystemBottomInset: Boolean = false

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    /**
     * Scoped to the host activity, so this fragment and the fragments it adds or removes share one
     * MainViewModel instance.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCardTemplateBinding.inflate(inflater, container, false)

        binding.buttonTemplateInfo.setOnClickListener {
            showAlertDialog {
                setTitle("About Templates")
                setMessage("\nDesigning a greeting card starts with choosing a template. We offer two template types: Digital and Print.\n" +
                        "\nDigital templates are intended for sending via text or email. They consist of a single page.\n" +
                        "\nPrint templates are designed to be printed. They consist of four pages (two of which are editable).")

                // The empty block adds a button that only closes the dialog.
                positiveButton("Dismiss") {
                }
            }
        }

        // Each tap builds a new CardDesignerFragment from the template that was tapped and hands
        // it to the view model.
        templateListAdapter = TemplateListAdapter(TemplateListAdapter.OnClickListener {
            mainViewModel.addFragment(CardDesignerFragment.newInstance(it))
        })
        binding.recyclerView.adapter = templateListAdapter
        // Starts unfiltered, which is the same list the All filter submits.
        templateListAdapter.submitList(HAPPY_HOLIDAYS_CARD_TEMPLATES)


        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonFilterAll.setOnClickListener {
            changeFilterOption("All")
        }
        binding.buttonFilterDigital.setOnClickListener {
            changeFilterOption("Digital")
        }
        binding.buttonFilterPrint.setOnClickListener {
            changeFilterOption("Print")
        }

        return binding.root
    }

    /**
     * Accepts only "All", "Digital" or "Print"; any other value throws. Each branch gives its own
     * button the selected border and white text, gives the other two the unselected look, and then
     * submits a list. For example, with templates A (single-page) and B (multi-page), Digital
     * shows [A] and Print shows [B]. The two filters split the full list between them with no
     * overlap.
     */
    private fun changeFilterOption(newFilterOption: String) {
        // Clearing first means the next submitList has nothing to diff against, so every row is
        // inserted fresh instead of being matched to old rows by templateId.
        templateListAdapter.submitList(null)
        when (newFilterOption) {
            "All" -> {
                binding.buttonFilterAll.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_selected, null)
                binding.buttonFilterDigital.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_unselected, null)
                binding.buttonFilterPrint.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_unselected, null)
                binding.buttonFilterAll.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                binding.buttonFilterDigital.setTextColor(ResourcesCompat.getColor(resources, R.color.color_on_background_contrast_11, null))
                binding.buttonFilterPrint.setTextColor(ResourcesCompat.getColor(resources, R.color.color_on_background_contrast_11, null))
                templateListAdapter.submitList(HAPPY_HOLIDAYS_CARD_TEMPLATES)
            }
            "Digital" -> {
                binding.buttonFilterAll.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_unselected, null)
                binding.buttonFilterDigital.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_selected, null)
                binding.buttonFilterPrint.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_unselected, null)
                binding.buttonFilterAll.setTextColor(ResourcesCompat.getColor(resources, R.color.color_on_background_contrast_11, null))
                binding.buttonFilterDigital.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                binding.buttonFilterPrint.setTextColor(ResourcesCompat.getColor(resources, R.color.color_on_background_contrast_11, null))
                templateListAdapter.submitList(HAPPY_HOLIDAYS_CARD_TEMPLATES.filter {it.isSinglePageTemplate })
            }
            "Print" -> {
                binding.buttonFilterAll.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_unselected, null)
                binding.buttonFilterDigital.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_unselected, null)
                binding.buttonFilterPrint.background = ResourcesCompat.getDrawable(resources, R.drawable.template_filter_border_selected, null)
                binding.buttonFilterAll.setTextColor(ResourcesCompat.getColor(resources, R.color.color_on_background_contrast_11, null))
                binding.buttonFilterDigital.setTextColor(ResourcesCompat.getColor(resources, R.color.color_on_background_contrast_11, null))
                binding.buttonFilterPrint.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                templateListAdapter.submitList(HAPPY_HOLIDAYS_CARD_TEMPLATES.filter {!it.isSinglePageTemplate})
            }
            else -> {
                throw RuntimeException("invalid filter option")
            }
        }
    }

    /**
     * ListAdapter compares each submitted list with the previous one using DiffCallback and
     * updates only the rows that changed.
     */
    class TemplateListAdapter(
        private val onClickListener: OnClickListener,
    ) : ListAdapter<CardTemplate, TemplateListAdapter.TemplateViewHolder>(DiffCallback) {

        class TemplateViewHolder(
            private var binding: CardTemplateListItemBinding,
            private val onClickListener: OnClickListener,
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(template: CardTemplate) {

                // Reloads the thumbnail on each bind without using Glide's disk cache, scales it
                // to fit the view, and shows the error icon if the load fails.
                Glide.with(binding.root.context)
                    .load(template.thumbnailImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter()
                    .apply(RequestOptions().error(R.drawable.error_icon))
                    .into(binding.imageViewThumbnail)


                // Shows a phone icon for single-page (Digital) templates and a printer icon for
                // multi-page (Print) templates.
                if (template.isSinglePageTemplate) {
                    binding.imageViewTemplateType.setImageResource(R.drawable.ic_phone_send)
                } else {
                    binding.imageViewTemplateType.setImageResource(R.drawable.ic_print_48dp)
                }

                // Set again on every bind, so a recycled holder reports the template it currently
                // shows and not the one it showed before.
                binding.root.setOnClickListener {
                    onClickListener.onClick(template)
                }
            }
        }

        companion object DiffCallback : DiffUtil.ItemCallback<CardTemplate>() {
            /**
             * Rows count as the same item when their templateId values match.
             */
            override fun areItemsTheSame(oldItem: CardTemplate, newItem: CardTemplate): Boolean {
                return oldItem.templateId == newItem.templateId
            }

            /**
             * Only occasion and frontPageBackgroundImage are compared, so a change to any other
             * field of a matched item does not rebind that row.
             */
            override fun areContentsTheSame(oldItem: CardTemplate, newItem: CardTemplate): Boolean {
                return oldItem.occasion == newItem.occasion &&
                        oldItem.frontPageBackgroundImage == newItem.frontPageBackgroundImage
            }
        }

        /**
         * Wraps the lambda in one object that the adapter passes to every holder it creates.
         */
        class OnClickListener(val clickListener: (cardTemplate: CardTemplate) -> Unit) {
            fun onClick(template: CardTemplate) = clickListener(template)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = CardTemplateListItemBinding.inflate(layoutInflater)
            return TemplateViewHolder(binding, onClickListener)
        }

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            // Reads the index from the holder instead of the position parameter.
            val template = getItem(holder.absoluteAdapterPosition)
            template?.let {
                holder.bind(template)
            }
        }
    }

}
