/*
 * Shows one image full-screen in a PhotoView. The values come from the launching intent's "image",
 * "title", "description" and "type" extras, which are read first because the display step relies
 * on url and type. A BASE64 type is decoded to a bitmap, and every other type passes url to the
 * shared image loader.
 */
package com.brirotra.connect.app.ux.activity

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.github.chrisbanes.photoview.PhotoView
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Utility

class TransitionActivity : AppCompatActivity() {

    private var url = ""
    private var title = ""
    private var description = ""
    private var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transition)

        init()
        initialize()
    }

    private fun init() {
        // Each extra is read only if present. A missing one leaves the field as an empty string,
        // so an absent type falls to the else branch.
        if (intent.hasExtra("image")) {
            url = intent.getStringExtra("image")
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
        if (intent.hasExtra("description")) {
            description = intent.getStringExtra("description")
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type")
        }
    }

    private fun initialize() {
        when {
            // FILE, HTTP and unknown types all take the same loader call. Only BASE64 takes a
            // different path.
            type.equals("FILE", ignoreCase = true) -> {
                Utility.Image.loadHomeImage(findViewById(R.id.photo_view), url)
            }
            type.equals("HTTP", ignoreCase = true) -> {
                Utility.Image.loadHomeImage(findViewById(R.id.photo_view), url)
            }
            type.equals("BASE64", ignoreCase = true) -> {
                val bitmap: Bitmap? = Utility.Image.decodeBase64ToBitmap(url)
                // If decoding yields null, setImageBitmap(null) leaves the view with no image.
                findViewById<PhotoView>(R.id.photo_view).setImageBitmap(bitmap)
            }
            else -> {
                Utility.Image.loadHomeImage(findViewById(R.id.photo_view), url)
            }
        }
    }


}
