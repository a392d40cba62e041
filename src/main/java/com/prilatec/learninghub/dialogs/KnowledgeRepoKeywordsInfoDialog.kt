/*
 * Shows a list of keyword strings as chips in a dialog with a close icon. Each keyword becomes a
 * Tag, the chips are ordered from shortest to longest text, and the list is handed to the ChipView
 * once during construction.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.ImageView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.chipview.Chip
import com.prilatec.learninghub.components.chipview.ChipView
import com.prilatec.learninghub.components.chipview.Tag

class KnowledgeRepoKeywordsInfoDialog(
    context: Context,
    private val keywordsArray: List<String>
) :
    Dialog(context) {

    init {
        setContentView(R.layout.dialog_knowledge_repo_keyword_info)
        initializeViews()
    }

    private fun initializeViews() {

        val mList = mutableListOf<Chip>()
        for (keyword in keywordsArray) {
            mList.add(Tag(keyword))
        }

        if(mList.size > 1){
            // sortBy is stable, so keywords of equal length keep their input order; for example
            // [beta, ai, gamma] becomes [ai, beta, gamma].
            mList.sortBy { chip -> chip.text.length }
        }

        findViewById<ChipView>(R.id.keywordsChipView).setChipList(mList)

        findViewById<ImageView>(R.id.closeKeywordImageView).setOnClickListener {
            dismiss()
        }
    }
}
