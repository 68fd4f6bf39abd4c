package viewutil

import android.view.View

interface ViewPredicate {
    fun isInstanceOfAny(it: View): Boolean
}
