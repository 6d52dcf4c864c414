package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.utils.inflate

import org.json.JSONObject

/**
 * Adapter for game recap rows. Each item is a JSONObject, and clicking a row hands that whole
 * object to listener.
 */
class SmartHighlightGameRecapAdapter(private val gameRecapItems: List<JSONObject>, private val listener: (JSONObject) -> Unit) :
    RecyclerView.Adapter<SmartHighlightGameRecapAdapter.GameRecapViewHolder>() {

    inner class GameRecapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * View binder method
         * @return Unit
         * @param [listener] Action to perform on click
         */
        fun bind(jsonObject: JSONObject, listener: (JSONObject) -> Unit) = with(itemView) {
            // getString throws a JSONException if a key is missing, so every item must carry both
            // "duration_in_minutes" and "duration".
            findViewById<TextView>(R.id.minutes_number).text =
                processMinutes(jsonObject.getString("duration_in_minutes"))
            findViewById<TextView>(R.id.timer).text = jsonObject.getString("duration")

            setOnClickListener { listener(jsonObject) }
        }

        /**
         * Processing minutes from the game recap for all minutes under 10 to add a 0 in front of them
         * @param [minutes] The minutes string
         * @return [String] Minutes processed string
         */
        private fun processMinutes(minutes: String): String {
            // toInt throws NumberFormatException on non-numeric text. Single-digit values get a
            // leading zero: "7" becomes "07", while "12" is returned unchanged.
            if (minutes.toInt() < 10)
                return "0$minutes"

            return minutes
        }
    }

    /**
     * Method used to inflate game recap item UI
     * @return GameRecapViewHolder
     * @param [parent] The recycler view where the item will be placed
     * @param [viewType] The view type [Int]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameRecapViewHolder {
        return GameRecapViewHolder(
            parent.inflate(
                    R.layout.smart_highlight_game_recap_item,
                    false
            )
        )
    }

    /**
     * View binder method
     * @return Unit
     * @param [holder] The GameRecapViewHolder
     * @param [position] The position of the current item into the adapter
     */
    override fun onBindViewHolder(holder: GameRecapViewHolder, position: Int) {
        holder.bind(gameRecapItems[position], listener)
    }

    /**
     * Method retrieves the number of game recap items in the adapter
     * @return [Int] The number of the game recap items
     */
    override fun getItemCount(): Int = gameRecapItems.size
}
