package com.prilatec.learninghub.mycourses.views

// Element types of two lists CourseDetailsActivity declares and never fills or reads.
class ScormInstallationGuideModel
class ProgressTrackerVisibilityModel
