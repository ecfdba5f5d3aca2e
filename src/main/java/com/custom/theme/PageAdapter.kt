/*
 * Feeds the full-screen preview pager one ImageView per entry of PreviewAdapter.PREVIEWS, in the
 * same order as the header strip. Each page loads its image with Picasso and calls
 * appManager.onClose when tapped.
 */
package com.custom.theme

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso

/**
 * The full-screen pages of the preview images, one a page; a tap on a page closes them.
 */
class PageAdapter(private val appManager: AppManager) : PagerAdapter() {

    override fun getCount(): Int = PreviewAdapter.PREVIEWS.size

    /**
     * Each page object is the ImageView itself, so identity matches the value instantiateItem
     * returns.
     */
    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        Picasso.get().load(PreviewAdapter.PREVIEWS[position]).into(image)
        image.setOnClickListener { appManager.onClose() }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }
}
