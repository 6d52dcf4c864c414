/*
 * View and ViewGroup extension helpers that toggle visibility and inflate a layout resource, by
 * default without attaching it to the parent.
 */
package com.vallenex.android.itvfusion.devices.shared.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Some common extensions for view and viewgroup
 */


fun View.visible() {
    visibility = View.VISIBLE

}



fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)


/**
 * Shared by the hiding helpers, which pass the visibility constant to apply.
 */
private fun View.hide(hidingStrategy: Int) {

    visibility = hidingStrategy

}

fun View.gone() {
    hide(View.GONE)
}
