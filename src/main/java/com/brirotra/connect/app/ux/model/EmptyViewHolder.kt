/*
 * Plain RecyclerView ViewHolder that only wraps the given view, adding no fields or binding of its
 * own.
 */
package com.brirotra.connect.app.ux.model

import android.view.View

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

@Keep
class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
