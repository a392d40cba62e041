package com.prilatec.learninghub.models.dashboard

/** A catalog course on a dashboard calendar day: the same fields as a scheduled course. */
typealias CatalogCoursesModel = MyScheduleCourses
