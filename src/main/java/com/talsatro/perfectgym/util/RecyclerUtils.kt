/*
 * Builds RecyclerView adapters from lambdas and adds common decorations and position lookups. Each
 * builder returns an anonymous BasicAdapter over the given list. Single-layout adapters inflate
 * one layout and pass binding to a lambda. Multi-type adapters record a creator for each view type
 * inside getItemViewType, so that onCreateViewHolder can look it up later. That depends on
 * RecyclerView asking for a position's type before it creates a holder of that type.
 */
package com.talsatro.perfectgym.util

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.widget.VerticalMarginItemDecoration

fun <Item> RecyclerView.setupAdapter(
        items: List<Item>,
        layout: Int,
        binder: (ViewHolderBinder<Item>, Item) -> Unit,
        withStableId: Boolean = true,
        reversed: Boolean = false
) {
    // Reversing only sets reverseLayout. The layout manager must already be a LinearLayoutManager,
    // or the cast throws.
    adapter = basicAdapterWithLayoutAndBinder(items, layout, binder)
            .also { it.setHasStableIds(withStableId) }
            .also { if (reversed) (layoutManager as LinearLayoutManager).reverseLayout = true }
}

fun <Item> basicAdapterWithConstructors(
        items: List<Item>,
        withStableId: Boolean = true,
        getLayoutAndConstructor: ((Int) -> Pair<Int, (View) -> ViewHolderBinder<Item>>)
): BasicAdapter<Item> {
    return object : BasicAdapter<Item>(items) {

        private val creators = HashMap<Int, (ViewGroup) -> ViewHolderBinder<Item>>()

        override fun getItemViewType(position: Int): Int {
            // The layout id doubles as the view type. Each call stores a creator that inflates
            // that layout and wraps the view, replacing any earlier entry for the same id.
            return getLayoutAndConstructor(position)
                    .let { (layout, constructor) -> layout to { parent: ViewGroup -> constructor(parent.inflate(layout)) } }
                    .let { (layout, constructor) -> layout.apply { creators[layout] = constructor } }
        }

        /**
         * The !! throws if a view type arrives that getItemViewType never registered.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBinder<Item> = creators[viewType]!!.invoke(parent)

    }.also { it.setHasStableIds(withStableId) }
}

private fun <Item> basicAdapterWithHolder(items: List<Item>, createHolder: (ViewGroup) -> ViewHolderBinder<Item>) =
        object : BasicAdapter<Item>(items) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBinder<Item> = createHolder(parent)
        }

private fun <Item> basicAdapterWithLayoutAndBinder(items: List<Item>, layout: Int, binder: (ViewHolderBinder<Item>, Item) -> Unit) =
        basicAdapterWithHolder(items) { parent ->
            object : ViewHolderBinder<Item>(parent.inflate(layout)) {
                override fun bind(item: Item) = binder(this, item)
            }
        }

private fun <Item> basicAdapterWithCreator(
        items: List<Item>,
        getTypeAndCreator: ((Int) -> Pair<Int, (ViewGroup) -> ViewHolderBinder<Item>>))
        = object : BasicAdapter<Item>(items) {

    private val creators = HashMap<Int, (ViewGroup) -> ViewHolderBinder<Item>>()

    // Here the caller supplies the type key directly, and the creator receives the parent and does
    // its own inflating.
    override fun getItemViewType(position: Int): Int {
        return getTypeAndCreator(position).let { (layout, constructor) ->
            layout.apply { creators[layout] = constructor }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBinder<Item> = creators[viewType]!!.invoke(parent)
}

fun RecyclerView.addVerticalDivider() = addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
    val drawable = context.getCompatDrawable(R.drawable.vertical_divider)
    // If the resource can't be loaded, the decoration keeps its default divider.
    if (drawable != null) {
        setDrawable(drawable)
    }
})

fun RecyclerView.addVerticalMargin(margin: Int) = addItemDecoration(VerticalMarginItemDecoration(context, margin))

/**
 * These casts also require a LinearLayoutManager. The lookups return RecyclerView.NO_POSITION when
 * no item qualifies.
 */
val RecyclerView.firstVisiblePosition get() = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
val RecyclerView.lastVisiblePosition get() = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
val RecyclerView.firstCompletelyVisiblePosition get() = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
