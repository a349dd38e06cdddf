// Stands in for the Kotlin Android Extensions view accessors of layout activity_send_fund.
package kotlinx.android.synthetic.main.activity_send_fund

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.brirotra.connect.app.R

/**
 * Resolved afresh on every read; throws when the shown layout has no view with this id.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
