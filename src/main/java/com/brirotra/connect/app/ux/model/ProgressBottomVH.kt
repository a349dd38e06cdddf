/*
 * RecyclerView ViewHolder that just wraps the passed view and adds no state of its own.
 */
package com.brirotra.connect.app.ux.model

import android.view.View

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

@Keep
class ProgressBottomVH(view: View) : RecyclerView.ViewHolder(view)
