package com.brirotra.connect.app.ux.activity

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class ChatRequestMultiplePermissionsListener internal constructor() : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report is ignored.
        report?: return
        report.areAllPermissionsGranted() // return true if all permissions are granted
        report.isAnyPermissionPermanentlyDenied // return true if at least one permission is permanently denied
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: List<PermissionRequest>?,
        token: PermissionToken?
    ) {
        // With no rationale shown, the request goes straight on to the system prompt, and a null
        // token ends it here.
        token?: return
        token.continuePermissionRequest()
    }

}
