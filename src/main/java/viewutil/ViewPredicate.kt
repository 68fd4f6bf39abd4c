/*
 * Checks a view against classes; subclasses count, so a Button matches TextView.
 */
package viewutil

import android.view.View

interface ViewPredicate {
    fun isInstanceOfAny(view: View): Boolean
}
