/*
 * Callback contract for item clicks that report a position, optionally with flag_data.
 */
package com.brirotra.connect.app.interfaces

interface OnClickEvent {
    fun onClickEventDetails(position: Int, flag_data: Int)
    fun onClickEventData(position: Int)
}
