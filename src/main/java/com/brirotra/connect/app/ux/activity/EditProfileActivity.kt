/*
 * onCreate fills the fields from Preference and asks the presenter for countries. The country
 * reply then builds the spinner and preselects the stored country. The update button validates the
 * form and sends a field map, while a gallery result becomes a file sent as a multipart part. Each
 * presenter reply writes the server's values into the session. countryList and the spinner rows
 * share indexes, so the country id is only valid once the country reply has arrived.
 */
package com.brirotra.connect.app.ux.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.FileUtils
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity
import com.mikhaellopez.circularimageview.CircularImageView
import java.io.File
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Edits the stored profile: name, about, date of birth and country through edit_profile, and a new
 * picture from the gallery through edit_profile_pic. Each result is saved into Preference and
 * broadcast so ProfileFragment refreshes.
 */
class EditProfileActivity : SagActivity() {

    companion object {
        private val TAG = EditProfileActivity::class.java.simpleName
        /**
         * Request code that matches the gallery pick in onActivityResult.
         */
        private const val GALLERY = 101
    }

    private lateinit var presenter: SagPresenter
    private lateinit var preference: Preference
    /**
     * Empty until the country reply arrives; attemptUpdate indexes it with the spinner position.
     */
    private var countryList: List<CountryResponseModel.DataBean> = ArrayList()

    /**
     * These getters look the view up on every access rather than keeping it.
     */
    private val editName get() = findViewById<EditText>(R.id.edit_name)
    private val editAbout get() = findViewById<EditText>(R.id.edit_about)
    private val labelDob get() = findViewById<EditText>(R.id.label_dob)
    private val spinnerCountry get() = findViewById<Spinner>(R.id.spinner_country)
    private val profileImage get() = findViewById<CircularImageView>(R.id.profileImage)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        preference = Preference.build(this)
        preference.checkSessionActive()
        presenter = SagPresenterImpl(this, this)

        editName.setText(preference.get(Constant.Pref.User.NAME, ""))
        editAbout.setText(preference.get(Constant.Pref.User.ABOUT, ""))
        labelDob.setText(preference.get(Constant.Pref.User.DATE_OF_BIRTH, ""))
        Utility.Image.loadImageCache(profileImage, preference.get(Constant.Pref.User.PROFILE_PIC, ""), R.mipmap.ic_profile_upload)

        labelDob.setOnClickListener {
            val c = Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, day ->
                labelDob.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
        profileImage.setOnClickListener {
            // The picked image comes back to onActivityResult under GALLERY.
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY)
        }
        findViewById<Button>(R.id.action_update).setOnClickListener { attemptUpdate() }

        // The empty parameter map still yields a reply in onSuccess(CountryResponseModel).
        presenter.fetchCountry(HashMap())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Row 0 of the spinner means no country chosen, as on the sign-up screen.
    private fun attemptUpdate() {
        editName.error = null
        if (TextUtils.isEmpty(editName.text.toString())) {
            editName.error = getString(R.string.error_required)
            return
        }
        val position = spinnerCountry.selectedItemPosition
        // This also blocks the update while the countries have not loaded, because a spinner with
        // no adapter reports position -1.
        if (position <= 0) {
            Utility.toast(this, "Please Select Country")
            return
        }
        val map = HashMap<String, String>()
        map["name"] = editName.text.toString()
        map["about"] = editAbout.text.toString()
        // dob is sent as shown, which may be empty.
        map["dob"] = labelDob.text.toString()
        // position lines up with countryList because the adapter was built from the same list in
        // the same order.
        map["country"] = countryList[position].id
        presenter.doEditProfile(map)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != GALLERY || resultCode != RESULT_OK) return
        // A cancelled pick or an unreadable image ends here with no message. getPath may return a
        // cache copy rather than the original file.
        val path = FileUtils.getPath(this, data?.data) ?: return
        val file = File(path)
        val part = MultipartBody.Part.createFormData("profile_pic", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        // PROFILE_IMAGE comes back in onSuccess(EditProfilePictureResponseModel), which acts only
        // on that action.
        presenter.doEditProfilePic(HashMap(), part, SagPresenterImpl.Action.PROFILE_IMAGE)
    }

    override fun onSuccess(response: CountryResponseModel) {
        if (!response.status.equals("TRUE", ignoreCase = true) || response.data == null) return
        countryList = response.data!!
        val adapter = ArrayAdapter(this, R.layout.spinner_drop_down_item_1, countryList.map { it.name })
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item_2)
        spinnerCountry.adapter = adapter
        // stored > 0 skips both row 0 (no country) and -1 (stored id not in the list), leaving the
        // spinner on row 0.
        val stored = countryList.indexOfFirst { it.id == preference.get(Constant.Pref.User.COUNTRY, "") }
        if (stored > 0) spinnerCountry.setSelection(stored)
    }

    override fun onSuccess(response: EditProfileResponseModel) {
        Utility.d(TAG, response.toString())
        val data = response.data
        if ("TRUE".equals(response.status, true) && data != null) {
            val params = HashMap<String, String>()
            // orEmpty stores missing reply fields as empty strings instead of keeping the old
            // values.
            params[Constant.Pref.User.NAME] = data.name.orEmpty()
            params[Constant.Pref.User.ABOUT] = data.about.orEmpty()
            params[Constant.Pref.User.DATE_OF_BIRTH] = data.dob.orEmpty()
            params[Constant.Pref.User.COUNTRY] = data.country_id.orEmpty()
            params[Constant.Pref.User.COUNTRY_NAME] = data.country_name.orEmpty()
            preference.sessionUpdate(params)
            // Only the text refresh is broadcast here; the picture has its own broadcast below.
            sendBroadcast(Intent(Constant.Broadcast.PROFILE_REFRESH_TEXT))
        }
        // The server's message is shown whether or not the update succeeded.
        response.message?.let { Utility.toast(this, it) }
    }

    override fun onSuccess(response: EditProfilePictureResponseModel, action: SagPresenterImpl.Action) {
        val picture = response.data?.profile_pic
        if (action == SagPresenterImpl.Action.PROFILE_IMAGE && "TRUE".equals(response.status, true) && picture != null) {
            // Stores the server's value as given; loadImageCache puts the profile folder in front
            // when it is a bare file name.
            preference.sessionUpdate(Constant.Pref.User.PROFILE_PIC, picture)
            Utility.Image.loadImageCache(profileImage, picture, R.mipmap.ic_profile_upload)
            sendBroadcast(Intent(Constant.Broadcast.PROFILE_REFRESH_IMAGE))
        }
        response.message?.let { Utility.toast(this, it) }
    }

    override fun showProgress() {
        // true lets Back close the dialog.
        Utility.showProgressDialog(this, true)
    }

    override fun hideProgress() {
        Utility.dismissProgressDialog()
    }

    override fun networkError() {
        Utility.toast(this, getString(R.string.error_no_network_connected))
    }

    override fun showMessage(message: String) {
        Utility.toast(this, message)
    }

    override fun onFailure(message: String) {
        Utility.toast(this, message)
    }
}
