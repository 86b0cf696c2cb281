// Stand-in for BRV's BindingAdapter (com.drake.brv, not served): only the members this app calls.
package com.drake.brv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list of models. Each model class is mapped to a row layout with
 * [addType]; rows are filled by the [onBind] block and views inside a row answer [onClick].
 */
open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    /** Model class -> layout chooser (receives the model and its position). */
    val typePool = LinkedHashMap<Class<*>, Any?.(Int) -> Int>()

    private var onBind: (BindingViewHolder.() -> Unit)? = null
    private val clickListeners = LinkedHashMap<Int, BindingViewHolder.(Int) -> Unit>()

    var rv: RecyclerView? = null
        private set

    private var _models: MutableList<Any?>? = null

    /** The models shown; setting replaces them all. */
    var models: List<Any?>?
        @JvmName("models") get() = _models
        @JvmName("models") set(value) = setModels(value)

    /** The models as a mutable list (created empty when there are none). */
    val mutable: MutableList<Any?>
        get() = _models ?: ArrayList<Any?>().also { _models = it }

    val modelCount: Int get() = _models?.size ?: 0

    fun setModels(models: List<Any?>?) {
        _models = if (models == null) null else ArrayList(models)
        notifyDataSetChanged()
    }

    /** Appends [models] after the current ones. */
    fun addModels(models: List<Any?>?) {
        if (models.isNullOrEmpty()) return
        val list = mutable
        val start = list.size
        list.addAll(models)
        notifyItemRangeInserted(start, models.size)
    }

    inline fun <reified M> addType(@LayoutRes layout: Int) {
        typePool[M::class.java] = { layout }
    }

    inline fun <reified M> addType(noinline block: Any?.(position: Int) -> Int) {
        typePool[M::class.java] = block
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    fun onClick(@IdRes id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        clickListeners[id] = block
    }

    fun onClick(@IdRes vararg id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        for (each in id) clickListeners[each] = block
    }

    @JvmName("onClickId")
    fun @receiver:IdRes Int.onClick(block: BindingViewHolder.(viewId: Int) -> Unit) {
        onClick(this, block)
    }

    @Suppress("UNCHECKED_CAST")
    fun <M> getModel(position: Int): M = _models!![position] as M

    override fun getItemCount(): Int = modelCount

    override fun getItemViewType(position: Int): Int {
        val model = _models!![position]
        val chooser = if (model == null) {
            typePool.values.firstOrNull()
        } else {
            typePool.entries.firstOrNull { it.key == model.javaClass }?.value
                ?: typePool.entries.firstOrNull { it.key.isInstance(model) }?.value
        }
        return chooser?.invoke(model, position)
            ?: throw IllegalStateException("No addType for model ${model?.javaClass?.name} at $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = BindingViewHolder(itemView)
        for ((id, block) in clickListeners) {
            val view = itemView.findViewById<View>(id) ?: continue
            view.setOnClickListener {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) block(holder, id)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.bind(_models!![position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        rv = recyclerView
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context = itemView.context
        val adapter: BindingAdapter = this@BindingAdapter

        private var _data: Any? = null

        /** The model bound to this row. */
        val model: Any?
            @JvmName("model") get() = _data

        /** Position of the model in [models] (the adapter has no header rows). */
        val modelPosition: Int get() = layoutPosition

        internal fun bind(model: Any?) {
            _data = model
            onBind?.invoke(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = _data as M

        fun <V : View> findView(@IdRes id: Int): V = itemView.findViewById(id)
    }
}
