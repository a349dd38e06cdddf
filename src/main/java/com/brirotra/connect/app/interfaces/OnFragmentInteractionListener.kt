/*
 * Single callback that passes a menu position and an isBottom flag to whoever implements it.
 */
package com.brirotra.connect.app.interfaces

interface OnFragmentInteractionListener {
    fun onActiveMenu(position: Int, isBottom: Boolean)
}
