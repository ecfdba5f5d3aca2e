/*
 * Feeds a RecyclerView whose first row is always a header, followed by either theme rows or a
 * single placeholder row. The placeholder shows while loading or when the list is empty. set()
 * replaces the list, ends loading and rebinds everything. getItemCount and getItemViewType agree
 * on the row layout, and onBindViewHolder shifts positions by one to skip the header. Header
 * buttons and theme row clicks are passed on to AppManager.
 */
package com.custom.theme

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ThemeAdapter(private val appManager: AppManager) :
  RecyclerView.Adapter<ThemeAdapter.Companion.BaseHolder>() {
  /**
   * Starts true, so before set() runs the list shows the header plus a loading row.
   */
  internal var loading = true
  private val inflater: LayoutInflater = appManager.activity.layoutInflater
  private val themeList = mutableListOf<Theme>()

  @SuppressLint("NotifyDataSetChanged")
  fun set(list: List<Theme>) {
    themeList.clear()
    themeList.addAll(list)
    loading = false
    // A full refresh is used because the row count and every row's view type may change at once.
    notifyDataSetChanged()
  }

  override fun getItemViewType(position: Int): Int {
    // With 3 themes, position 0 is the header and positions 1 to 3 are themes; while loading,
    // position 1 is the loading row.
    return when {
      position == 0 -> VIEW_UPPER
      loading -> VIEW_LOADING
      themeList.isEmpty() -> VIEW_EMPTY
      else -> VIEW_THEME
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
    return when (viewType) {
      VIEW_EMPTY -> BaseHolder(inflater.inflate(R.layout.empty, parent, false))
      VIEW_LOADING -> BaseHolder(inflater.inflate(R.layout.loading, parent, false))
      VIEW_UPPER -> {
        UpperHolder(appManager, inflater.inflate(R.layout.upper_layout, parent, false))
      }
      else -> ThemeHolder(inflater.inflate(R.layout.theme, parent, false))
    }
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: BaseHolder, position: Int) {
    if (holder is UpperHolder) {
      // The footer is shown only when there is at least one theme.
      holder.bind(themeList.isNotEmpty(),appManager.dlcount)
      holder.itemView.findViewById<View>(R.id.more).setOnClickListener { view: View ->
        appManager.openMenuLayout(view, true)
      }

        val button = holder.itemView.findViewById<Button>(R.id.btn_apply)
        button.text = if (appManager.isInstalled()) "Apply" else "Apply (Ad)"

        button.setOnClickListener {
            appManager.apply()
        }
    }
    else if (holder is ThemeHolder) {
      // Subtracting one skips the header, so position 1 maps to themeList[0].
      val theme: Theme = themeList[position - 1]
       holder.bind(theme)
        holder.itemView.setOnClickListener { appManager.playStore(theme.pack) }
    }
  }

  override fun getItemCount(): Int {
    // One extra row holds the loading or empty placeholder
    if (loading || themeList.isEmpty()) {
      // The header plus one placeholder row.
      return 2
    }
    return themeList.size + 1
  }

  companion object {
    const val VIEW_EMPTY = 0
    const val VIEW_LOADING = 1
    const val VIEW_THEME = 2
    const val VIEW_UPPER = 3

    open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class UpperHolder(appManager: AppManager, itemView: View) : BaseHolder(itemView) {
      private val previews: RecyclerView = itemView.findViewById(R.id.previews)
      private val footer: View = itemView.findViewById(R.id.lin_footer)
      private val tvDownloads: TextView = itemView.findViewById(R.id.downloads)

      init {
        // Makes the nested preview list scroll horizontally.
        previews.layoutManager = LinearLayoutManager(appManager.activity, LinearLayoutManager.HORIZONTAL, false)
        previews.adapter = PreviewAdapter(appManager)
      }

        fun bind(showFooter: Boolean, count: Int) {
            footer.visibility = if (showFooter) View.VISIBLE else View.GONE
            tvDownloads.text = "${count}+"
        }
    }


    class ThemeHolder(itemView: View) : BaseHolder(itemView) {
      private val title: TextView = itemView.findViewById(R.id.name)
      private val cover: Cover = itemView.findViewById(R.id.cover)

      fun bind(theme: Theme) {
        cover.load(theme.cover)
        title.text = theme.title
      }
    }
  }
}
