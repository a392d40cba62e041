package com.prilatec.learninghub.utils

/**
 *
 * Loading [State] that is exposed to the UI.
 */
enum class State {
    /**
     * The UI has exactly three loading states; None is distinct from Done.
     */
    Loading, Done, None
}
