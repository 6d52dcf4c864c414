package com.vallenex.android.itvfusion.devices.shared.smarthighlight

/**
 * Image sizes are kept as strings because processImageUrl takes them as text.
 */
private const val SIZE_HORIZONTAL_POSTER = "324"

const val SIZE_PLAYS_PICTURE = "276"
const val SIZE_PLAYS_WATERMARK_PICTURE = "268"
const val SIZE_PLAYER_TEAM_LOGO = "268"
const val SIZE_PLAYER_PICTURE = "306"

private const val COMMON_INFO = "common_info"
