package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.utils.inflate

import org.json.JSONObject

/**
 * The watermark is shared by all rows and loaded as each row's background. Play items must have
 * "name", "duration" and "picture".
 */
class SmartHighlightPlaysAdapter(private val watermark: String, private val playsItems: List<JSONObject>, private val listener: (JSONObject) -> Unit) :
    RecyclerView.Adapter<SmartHighlightPlaysAdapter.PlaysViewHolder>() {

    inner class PlaysViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // The running picture load, cleared when the holder is bound again.
        private var pictureTarget: CustomTarget<Drawable>? = null

        /**
         * View binder method
         * @return [ViewTarget] The target of the watermark image load
         * @param [listener] Action to perform on click
         */
        fun bind(jsonObject: JSONObject, listener: (JSONObject) -> Unit): ViewTarget<ImageView, Drawable> = with(itemView) {
            findViewById<TextView>(R.id.name).text = jsonObject.getString("name")
            findViewById<TextView>(R.id.duration).text = jsonObject.getString("duration")
            // A CustomTarget is used so the picture can be tinted gray before it reaches
            // plays_image; loading straight into the view would skip the tint.
            Glide.with(context).clear(pictureTarget)
            pictureTarget = Glide.with(context).load(
                SmartHighlightMenuFragment.processImageUrl(jsonObject.getString("picture"),
                    SIZE_PLAYS_PICTURE)
            ).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The tint is applied to the Drawable Glide delivers, before it is set on the
                    // view.
                    DrawableCompat.setTint(resource, resources.getColor(R.color.smart_highlight_gray_40))
                    findViewById<ImageView>(R.id.plays_image).apply {
                        setImageDrawable(resource)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    findViewById<ImageView>(R.id.plays_image).setImageDrawable(placeholder)
                }
            })
            setOnClickListener { listener(jsonObject) }
            // This load is the last expression of with, so its ViewTarget becomes bind's return
            // value. onBindViewHolder ignores it.
            Glide.with(context).load(
                SmartHighlightMenuFragment.processImageUrl(watermark,
                    SIZE_PLAYS_WATERMARK_PICTURE)
            ).into(findViewById<ImageView>(R.id.background_image))
        }
    }

    /**
     * Method used to inflate game plays item UI
     * @return PlaysViewHolder
     * @param [parent] The recycler view where the item will be placed
     * @param [viewType] The view type [Int]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaysViewHolder {
        return PlaysViewHolder(
            parent.inflate(
                    R.layout.smart_highlight_game_plays_item,
                    false
            )
        )
    }

    /**
     * View binder method
     * @return Unit
     * @param [holder] The PlaysViewHolder
     * @param [position] The position of the current item into the adapter
     */
    override fun onBindViewHolder(holder: PlaysViewHolder, position: Int) {
        holder.bind(playsItems[position], listener)
    }

    /**
     * Method retrieves the number of game plays items in the adapter
     * @return [Int] The number of the play items
     */
    override fun getItemCount(): Int = playsItems.size
}
