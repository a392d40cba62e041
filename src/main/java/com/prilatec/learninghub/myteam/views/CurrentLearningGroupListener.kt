/*
 * Keeps each current-learning group's isExpanded flag in step with expand and collapse events, and
 * asks the activity's adapter to rebind that group's row. activity must be assigned before the
 * first callback, or the lateinit access throws.
 */
package com.prilatec.learninghub.myteam.views

import com.prilatec.learninghub.models.profile.CurrentLearningUIMainModel
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class CurrentLearningGroupListener : GroupExpandCollapseListener {
    lateinit var activity: MyTeamDetailsActivity
    override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
        (group as CurrentLearningUIMainModel).isExpanded = false
        activity.currentLearningAdapter.notifyItemChanged(group.position)
    }

    override fun onGroupExpanded(group: ExpandableGroup<*>?) {
        (group as CurrentLearningUIMainModel).isExpanded = true
        activity.currentLearningAdapter.notifyItemChanged(group.position)
    }
}
