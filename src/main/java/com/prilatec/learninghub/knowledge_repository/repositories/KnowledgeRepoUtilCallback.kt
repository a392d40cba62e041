/*
 * DiffUtil callback comparing two knowledge-repository lists. Rows with the same id count as the
 * same item, and they count as unchanged only while their status also matches, so a status change
 * triggers a rebind rather than a move.
 */
package com.prilatec.learninghub.knowledge_repository.repositories

import androidx.recyclerview.widget.DiffUtil
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoModel

/**
 * The argument order is new list first, old list second.
 */
class KnowledgeRepoUtilCallback(var newKnowledgeRepo:ArrayList<KnowledgeRepoModel>,var oldKnowledgeRepo:ArrayList<KnowledgeRepoModel>):
    DiffUtil.Callback(){
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldKnowledgeRepo[oldItemPosition].id==newKnowledgeRepo[newItemPosition].id
    }

    override fun getOldListSize(): Int {
        return oldKnowledgeRepo.size
    }

    override fun getNewListSize(): Int {
        return newKnowledgeRepo.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldKnowledgeRepo[oldItemPosition].id==newKnowledgeRepo[newItemPosition].id && oldKnowledgeRepo[oldItemPosition].status==newKnowledgeRepo[newItemPosition].status
    }
}
