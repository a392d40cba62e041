/*
 * Groups a status flag, a title and an image URL into one value.
 */
package com.prilatec.learninghub.models.dashboard

/**
 * Being a data class, equality and copy() compare all three properties.
 */
data class DashboardWidget(
    var status: Boolean,
    var dashboardWidgetTitle: String,
    var dashboardWidgetImageUrl: String
)
