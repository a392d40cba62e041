package com.prilatec.learninghub.components

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Text field holding a list of tags (e-mail addresses) separated by commas, semicolons or
 * whitespace. The screen hosting it receives the callbacks when it implements TagsEditListener:
 * onTagsChanged after every text change, onEditingFinished on an IME action or when focus leaves.
 */
class TagsEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface TagsEditListener {
        fun onTagsChanged(tags: Collection<String>)
        fun onEditingFinished()
    }

    private val listener: TagsEditListener? = findListener(context)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.onTagsChanged(tags)
            }
        })
    }

    private val tags: List<String>
        get() = text?.split(',', ';', ' ', '\n', '\t')?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: emptyList()

    override fun onEditorAction(actionCode: Int) {
        super.onEditorAction(actionCode)
        listener?.onEditingFinished()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) listener?.onEditingFinished()
    }

    private fun findListener(start: Context): TagsEditListener? {
        var c: Context? = start
        while (c != null) {
            if (c is TagsEditListener) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }
}
