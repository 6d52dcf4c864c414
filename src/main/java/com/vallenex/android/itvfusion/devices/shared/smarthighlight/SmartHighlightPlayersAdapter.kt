package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.utils.gone
import com.vallenex.android.itvfusion.devices.shared.utils.inflate
import com.vallenex.android.itvfusion.devices.shared.utils.visible

import org.json.JSONObject

/**
 * Player rows take one of three shapes. A "jersey" item takes precedence over a "picture" item,
 * and any other item shows name and team.
 */
class SmartHighlightPlayersAdapter(private val playersItems: List<JSONObject>, private val listener: (JSONObject) -> Unit) :
    RecyclerView.Adapter<SmartHighlightPlayersAdapter.PlayersViewHolder>() {

    inner class PlayersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * View binder method
         * @return Unit
         * @param [listener] Action to perform on click
         */
        fun bind(jsonObject: JSONObject, listener: (JSONObject) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.duration).text = jsonObject.getString("duration")

            // Items with "picture" but no "jersey" return early. For them the name is never read
            // and an earlier click listener is removed.
            if (jsonObject.has("jersey")) {
                val jerseyNumber = jsonObject.getString("jersey")
                // toInt throws on non-numeric text. A jersey of zero or less hides the jersey view
                // instead of showing the number.
                if (jerseyNumber.toInt() <= 0) {
                    findViewById<TextView>(R.id.jersey).gone()
                } else {
                    findViewById<TextView>(R.id.jersey).visible()
                    findViewById<TextView>(R.id.jersey).text = jsonObject.getString("jersey")
                }
            } else if (jsonObject.has("picture")) {
                findViewById<TextView>(R.id.player_name).gone()
                findViewById<TextView>(R.id.jersey).gone()
                findViewById<ImageView>(R.id.image_player_team).gone()
                findViewById<TextView>(R.id.name_player_team).gone()

                // Alpha 0 hides the overlay but keeps it in the layout, unlike gone().
                findViewById<View>(R.id.plays_alpha_view).alpha = 0f

                Glide.with(context).load(
                    SmartHighlightMenuFragment.processImageUrl(jsonObject.getString("picture"),
                        SIZE_PLAYER_PICTURE)
                ).into(findViewById<ImageView>(R.id.background_image))

                setOnClickListener(null)
                return@with
            }

            // Every item that reaches this line must have "name", or getString throws.
            findViewById<TextView>(R.id.player_name).visible()
            findViewById<View>(R.id.plays_alpha_view).alpha = 1f
            findViewById<TextView>(R.id.player_name).text = jsonObject.getString("name")
            // Only a team logo fills the background, so an earlier row's image is cleared.
            Glide.with(context).clear(findViewById<ImageView>(R.id.background_image))

            // "team_logo" wins over "team_name". The same logo fills both the team icon and the
            // row background.
            if (jsonObject.has("team_logo")) {
                findViewById<TextView>(R.id.name_player_team).gone()
                findViewById<ImageView>(R.id.image_player_team).visible()

                Glide.with(context).load(
                    SmartHighlightMenuFragment.processImageUrl(jsonObject.getString("team_logo"),
                        SIZE_PLAYER_TEAM_LOGO)
                ).into(findViewById<ImageView>(R.id.image_player_team))

                Glide.with(context).load(
                    SmartHighlightMenuFragment.processImageUrl(jsonObject.getString("team_logo"),
                        SIZE_PLAYER_TEAM_LOGO)
                ).into(findViewById<ImageView>(R.id.background_image))
            } else if (jsonObject.has("team_name")) {
                findViewById<TextView>(R.id.name_player_team).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_player_team).visibility = View.GONE

                findViewById<TextView>(R.id.name_player_team).text =
                    jsonObject.getString("team_name")
            } else {
                // If neither team key is present, both team views are hidden.
                findViewById<TextView>(R.id.name_player_team).gone()
                findViewById<ImageView>(R.id.image_player_team).gone()
            }

            setOnClickListener { listener(jsonObject) }
        }
    }

    /**
     * Method used to inflate game player item UI
     * @return PlayersViewHolder
     * @param [parent] The recycler view where the item will be placed
     * @param [viewType] The view type [Int]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayersViewHolder {
        return PlayersViewHolder(
            parent.inflate(
                    R.layout.smart_highlight_game_players_item,
                    false
            )
        )
    }

    /**
     * View binder method
     * @return Unit
     * @param [holder] The PlayersViewHolder
     * @param [position] The position of the current item into the adapter
     */
    override fun onBindViewHolder(holder: PlayersViewHolder, position: Int) {
        holder.bind(playersItems[position], listener)
    }

    /**
     * Method retrieves the number of player items in the adapter
     * @return [Int] The number of the player items
     */
    override fun getItemCount(): Int = playersItems.size
}
