package com.custom.theme

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * The cover image of a theme row.
 */
class Cover(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    fun load(url: String) {
        Picasso.get().load(url).into(this)
    }
}
