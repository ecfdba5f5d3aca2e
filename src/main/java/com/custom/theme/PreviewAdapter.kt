package com.custom.theme

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

/**
 * The header's strip of the theme's preview images; a tap opens that preview full screen.
 */
class PreviewAdapter(private val appManager: AppManager) : RecyclerView.Adapter<PreviewAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(appManager.activity.layoutInflater.inflate(R.layout.preview, parent, false) as ImageView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Picasso.get().load(PREVIEWS[position]).into(holder.image)
        holder.image.setOnClickListener { appManager.fullPreview(position) }
    }

    override fun getItemCount(): Int = PREVIEWS.size

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    companion object {
        /**
         * The preview images, in the order that both the strip and the full-screen pager show.
         */
        val PREVIEWS = (1..3).map { "file:///android_asset/res/preview$it.webp" }
    }
}
