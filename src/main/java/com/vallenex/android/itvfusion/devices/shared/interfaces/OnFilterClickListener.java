/*
 * Called with the filter chip that the user clicks in a filter view.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

import com.vallenex.android.backoffice.vod.VodFilterItem;

public interface OnFilterClickListener {
    void onFilterClicked(VodFilterItem filter);
}
