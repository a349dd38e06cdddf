/*
 * Shows a dialog whose body is an HTML page loaded from the app's raw resources into a WebView,
 * with a single accept button.
 */
package com.brirotra.connect.app.ux.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Preference

class PermissionDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_permission_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.action_accept).setOnClickListener {
            dismiss()
            // The flag is written after dismiss() and still reads the context through context!!,
            // which throws if the fragment has no context; it records in Preference that the
            // permission request has been shown.
            Preference.build(context!!).setPermissionRequestShow(true)
        }

        val webView = view.findViewById<WebView>(R.id.webView)
        webView.loadUrl("file:///android_res/raw/permission.html")
    }
}
