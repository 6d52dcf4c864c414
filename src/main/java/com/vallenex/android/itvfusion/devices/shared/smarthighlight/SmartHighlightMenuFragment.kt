/*
 * Shows highlight rows for one content item and plays the chosen clip. onCreate reads a cloned
 * CommonInfo from the arguments; onViewCreated wires the dismiss button and, when the feature flag
 * resource is true, fetches highlight data through ItvSession's edge manager. A successful fetch
 * stores the data, swaps the error container for the highlights container, sets title and poster,
 * and builds three horizontal rows, each with its own adapter and click lambda. A click writes the
 * stream and selection into the shared commonInfo and starts playback. smartHighlightData is
 * lateinit, so setupUI, setupRows and setupAndPlayResource may only run after a successful fetch.
 */
package com.vallenex.android.itvfusion.devices.shared.smarthighlight

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.itvfusion.devices.shared.fragments.StripeFragment
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException
import com.vallenex.android.itvfusion.devices.shared.utils.gone
import com.vallenex.android.itvfusion.devices.shared.utils.visible
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.SharedUtils
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.widget.TextDrawable
import org.json.JSONObject

/**
 * Size strings are spliced into image URLs by processImageUrl; the public ones are also used by
 * the row adapters.
 */
private const val SIZE_HORIZONTAL_POSTER = "324"

const val SIZE_PLAYS_PICTURE = "276"
const val SIZE_PLAYS_WATERMARK_PICTURE = "268"
const val SIZE_PLAYER_TEAM_LOGO = "268"
const val SIZE_PLAYER_PICTURE = "306"

private const val COMMON_INFO = "common_info"

class SmartHighlightMenuFragment : StripeFragment() {

    companion object {
        const val TAG = "SmartHighlightMenuFragment"
        @JvmStatic
        fun newInstance(commonInfo: CommonInfo): SmartHighlightMenuFragment {
            return SmartHighlightMenuFragment().apply {
                arguments = Bundle().apply {
                    // The cast means a CommonInfo that is not Parcelable throws ClassCastException
                    // here, at creation time.
                    putParcelable(COMMON_INFO, SharedUtils.deepClone(commonInfo as Parcelable))
                }
            }
        }
        // Swaps the 8 characters in front of the 4-character extension for the replacement
        fun processImageUrl(image: String, replacement: String): String {
            // For a 40-character URL this replaces indexes 28 until 36 with the replacement, so
            // "324" makes the result 5 characters shorter. A string shorter than 12 characters
            // gives a negative start and throws IndexOutOfBoundsException.
            return image.replaceRange(image.length - 12, image.length - 4, replacement)
        }
    }

    private lateinit var smartHighlightData : ItvSmartHighlightData
    private lateinit var commonInfo: CommonInfo
    /**
     * Playback position in milliseconds; null until the host sets it or an item is played, and
     * resumePlayback does nothing while it is null.
     */
    private var currentPosition : Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // A missing argument throws at the !!; with no arguments bundle at all, commonInfo
            // stays uninitialized and the first later use throws.
            commonInfo = getParcelable<Parcelable>(COMMON_INFO)!! as CommonInfo
        }
    }

    private fun setupViews() {
        requireView().run {
            findViewById<Button>(R.id.dismiss_button).setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_smart_highlight_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use requireView, which is available from onViewCreated onward.
        setupViews()
        fetchSmartHighlightData()
    }

    fun setCurrentPlaybackPosition(currentPositionMillis: Int) {
        currentPosition = currentPositionMillis
    }

    private fun setupRows() {
        //Game Recap Row
        val gameRecapName = smartHighlightData.gameRecapObject.getString("name")
        requireView().findViewById<TextView>(R.id.game_recap_stripe).text = gameRecapName
        requireView().findViewById<RecyclerView>(R.id.game_recap_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A null item list leaves the row without an adapter, but its header text is still
            // set; a missing "name" key throws JSONException.
            adapter = smartHighlightData.gameRecapItems?.let {
                // Inside the click lambda, it is the clicked item, not the list; its stream and
                // name plus the row name go to setupAndPlayResource.
                SmartHighlightGameRecapAdapter(it) {
                    setupAndPlayResource(it.getString("stream"), it, it.getString("name"), gameRecapName)
                }
            }
        }

        //Top Plays row
        val topPlaysName = smartHighlightData.playsObject.getString("name")
        requireView().findViewById<TextView>(R.id.plays_stripe).text = topPlaysName
        requireView().findViewById<RecyclerView>(R.id.plays_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = smartHighlightData.playsItems?.let {
                // Every card in this row gets the same sport watermark as its background.
                SmartHighlightPlaysAdapter(smartHighlightData.sportWatermark, it){
                    setupAndPlayResource(it.getString("stream"), it, it.getString("name"), topPlaysName)
                }
            }
        }

        //Top Players row
        val playersName = smartHighlightData.playersObject.getString("name")
        requireView().findViewById<TextView>(R.id.players_stripe).text = playersName
        requireView().findViewById<RecyclerView>(R.id.players_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = smartHighlightData.playersItems?.let {
                // The player objects are enriched with team keys before the adapter sees them.
                SmartHighlightPlayersAdapter(processPlayersData(it)){
                    setupAndPlayResource(it.getString("stream"),it, it.getString("name"), playersName)
                }
            }
        }
    }

    private fun processPlayersData(items : List<JSONObject>) : List<JSONObject>{
        // The JSON objects are changed in place, so the same list passed to the adapter carries
        // the new keys.
        items.forEach {
            // JSONObject.put with a null value removes the key, so a player with no matching team,
            // or a team with no logo, has no "team_logo" key and the players adapter falls back to
            // "team_name" or hides both team views.
            it.put("team_logo", getTeamLogoForPlayer(it.getString("team_id")))
            it.put("team_name", getTeamNameForPlayer(it.getString("team_id")))
        }
        return items
    }

    private fun getTeamLogoForPlayer(playerTeamId : String) : String? {
        return getTeam(playerTeamId)?.logo
    }

    private fun getTeamNameForPlayer(playerTeamId : String) : String? {
        return getTeam(playerTeamId)?.name
    }

    private fun getTeam(teamId: String): ItvSmartHighlightData.Team? {
        // The first team with a matching id wins; a null team list gives null.
        return smartHighlightData.teams?.firstOrNull { it.id == teamId }
    }

    private fun fetchSmartHighlightData() {
        // With the flag false nothing is fetched and neither showSmartHighLights nor
        // showErrorScreen runs.
        if (context?.resources
                ?.getBoolean(R.bool.enable_smart_highlights_feature) == true) {
            ItvLog.d(TAG, "showSmartHighlightFragment()")
            ItvSession.getInstance().makePromise<ItvSmartHighlightData>("promisePurchaseSinglePpv") {
                // If the fragment is detached, context is null and the three config strings are
                // passed as null.
                Promise.forValue(ItvSession.getInstance().edgeManager.getSmartHighlightData(context?.getString(R.string.smart_highlight_server), context?.getString(R.string.smart_highlights_minerva_app_id),context?.getString(R.string.smart_highlights_minerva_app_key), commonInfo.contentId))
            }.subscribe(object : Promise.UICallback<ItvSmartHighlightData>(mainActivity) {
                override fun onArrival(response: ItvSmartHighlightData) {
                    ItvLog.d(TAG, "SmartHighlight response: $response")
                    // Must be assigned before showSmartHighLights, which reads the lateinit field.
                    smartHighlightData = response
                    showSmartHighLights()
                }

                override fun onError(cause: Exception) {
                    // Any failure of the request shows the error screen.
                    showErrorScreen()
                }
            })
        }
    }

    @Throws(FragmentDetachedException::class)
    internal fun setupAndPlayResource(stream : String,itemData : JSONObject,itemDataName : String, selectedStripe: String){
        // A newly chosen item starts from zero, so a later resumePlayback restarts this item
        // rather than the earlier position.
        currentPosition = 0
        var isEncrypted = false
        (commonInfo as ItvSmartHighlightObject).setPlaybackUrl(stream)
        ItvLog.d(TAG, "SmartHighlight Live: Stream with URL : $stream")
        val channel = (commonInfo as TvProgram).channel
        // The default resource's flag decides when present; otherwise the stream counts as
        // encrypted if any of several resources is, e.g. two resources with one encrypted gives
        // true. No channel leaves it false.
        if (channel != null) {
            val defaultResource = channel.defaultPlayableResource
            if (defaultResource != null) {
                isEncrypted = defaultResource.isEncrypted
            } else {
                isEncrypted = channel.multiplePlayableResources?.any {
                    it.isEncrypted
                } ?: false
            }
        }
        ItvLog.d(TAG, "SmartHighlight Live: Is encrypted :$isEncrypted")
        (commonInfo as ItvSmartHighlightObject).setEncrypted(isEncrypted)
        (commonInfo as ItvSmartHighlightObject).setTitle(smartHighlightData.title)
        (commonInfo as ItvSmartHighlightObject).setStripeName(selectedStripe)
        (commonInfo as ItvSmartHighlightObject).setSelectedHighlightName(itemDataName)
        (commonInfo as ItvSmartHighlightObject).setStripeSelectedData(itemData)
        startPlaybackOf(commonInfo)
    }

    @Throws(FragmentDetachedException::class)
    fun resumePlayback(){
        // Only a position set earlier, by the host or by a click, triggers playback.
        currentPosition?.let {
            startPlaybackOf(commonInfo, it)
        }
    }

    private fun setupUI(){
        mainActivity.setActionBarTitle(smartHighlightData.title)
        // requireContext throws if the fragment is detached when the response arrives.
        Glide.with(requireContext())
            .load(processImageUrl(smartHighlightData.posterHorizontal, SIZE_HORIZONTAL_POSTER))
            .into(requireView().findViewById<ImageView>(R.id.background_image))
    }

    fun showSmartHighLights(){
        // The error and highlight containers are toggled so only one is visible at a time.
        requireView().findViewById<LinearLayout>(R.id.error_container).gone()
        requireView().findViewById<ScrollView>(R.id.highlights_container).visible()
        setupUI()
        setupRows()
    }

    fun showErrorScreen(){
        requireView().findViewById<ScrollView>(R.id.highlights_container).gone()
        requireView().findViewById<LinearLayout>(R.id.error_container).visible()
        // The error icon is drawn as white text through TextDrawable rather than from an image
        // resource.
        requireView().findViewById<ImageView>(R.id.error_image).setImageDrawable(
            TextDrawable(context, UIUtils.getCharFromHex("e9dc")
                .toString(), android.R.color.white, android.R.color.white))
    }

    override fun getContentView(parent: ViewGroup): View? {
        return null
    }

    override fun getTitleView(parent: ViewGroup): View? {
        return null
    }

    override fun getType(): ItvFragmentType {
        return ItvFragmentType.VOD_STOREFRONT
    }
}
