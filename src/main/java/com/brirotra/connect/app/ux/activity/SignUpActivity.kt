/*
 * Runs the sign-up screen. Setup leaves the screen for home when a session is already active,
 * builds the presenter and asks it for the country list. The presenter answers through the
 * onSuccess overloads: the country reply fills countryList and the spinner, and the sign-up reply
 * stores the user's details and moves to home. attemptSignUp relies on countryList to turn the
 * chosen spinner name into a country id, so no sign-up can be sent until the country reply has
 * arrived.
 */
package com.brirotra.connect.app.ux.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.common.Valid
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity
import java.util.Calendar

class SignUpActivity : SagActivity() {

    private lateinit var preference: Preference
    private lateinit var presenter: SagPresenter
    /**
     * Starts empty and is replaced only by a successful country reply. Its order matches the
     * spinner's positions because setCountry builds the spinner from this list.
     */
    private var countryList: List<CountryResponseModel.DataBean> = ArrayList()

    /**
     * These hold today's date, refreshed on each datePicker call and used only as the dialog's
     * starting date.
     */
    private var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0


    /**
     * Must run before any presenter call in onCreate. redirectToHome calls finish(), but finish()
     * does not stop this method, so the presenter is still built.
     */
    private fun init() {
        preference = Preference.build(this)
        if (preference.isSessionActive) {
            redirectToHome()
        }
        presenter = SagPresenterImpl(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        init()
        // An empty map asks for the whole list. The reply arrives in
        // onSuccess(CountryResponseModel), which fills the spinner.
        presenter.fetchCountry(HashMap())

        findViewById<TextView>(R.id.action_login).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.action_sign_up).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                attemptSignUp()
            }
        })

        // The date field is filled through the picker rather than typed, so its text always
        // arrives in year-month-day form.
        findViewById<EditText>(R.id.label_dob).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                datePicker()
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    // Attempts to register the account specified by the sign-up form.
    private fun attemptSignUp() {

        // Reset errors.
        findViewById<EditText>(R.id.edit_username)!!.error = null
        findViewById<EditText>(R.id.edit_contact)!!.error = null
        findViewById<EditText>(R.id.label_dob)!!.error = null

        // Every check below runs even after one fails, so all invalid fields show their errors
        // together. The single return comes only at the end.
        var isCancel = false

        // Check that a user name was entered.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_username)!!.text.toString())) {
            findViewById<EditText>(R.id.edit_username)!!.error = getString(R.string.error_required)
            isCancel = true
        }

        // Check that a date of birth was entered.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.label_dob)!!.text.toString())) {
            findViewById<EditText>(R.id.label_dob)!!.error = getString(R.string.error_required)
            isCancel = true
        }

        // Check for a valid contact number.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_contact)!!.text.toString())) {
            findViewById<EditText>(R.id.edit_contact)!!.error = getString(R.string.error_required)
            isCancel = true
        } else if (!Valid.isMobile(findViewById<EditText>(R.id.edit_contact)!!.text.toString())) {
            findViewById<EditText>(R.id.edit_contact)!!.error = getString(R.string.error_invalid_contact_number)
            isCancel = true
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_password)!!.text.toString())) {
            findViewById<EditText>(R.id.edit_password)!!.error = getString(R.string.error_required)
            isCancel = true
        } else if (!Valid.isPassword(findViewById<EditText>(R.id.edit_password)!!.text.toString())) {
            findViewById<EditText>(R.id.edit_password)!!.error = getString(R.string.error_invalid_password)
            isCancel = true
        }

        // The map is built before the cancel check because the country lookup doubles as the
        // country validation.
        val map = HashMap<String, String>()
        // Index 0 counts as no selection, so only the later spinner entries are matched to a
        // country.
        if (findViewById<Spinner>(R.id.spinner_country).selectedItemPosition > 0) {
            for (country in countryList) {
                // Names are compared to the selected item. If two entries share a name, the loop
                // keeps going and the later entry's id wins.
                if (country.name == findViewById<Spinner>(R.id.spinner_country).selectedItem) {
                    map["country"] = country.id
                }
            }
        }
        // This check runs whatever the earlier checks found, so a missing country adds a toast
        // next to any field errors.
        if (!map.containsKey("country")){
            Utility.toast(this, "Please Select Country")
            isCancel = true
        }
        if (isCancel) {
            return
        }

        // The fields are read again here. They passed the checks above, and the country id is
        // already in the map.
        map.also {
            it["name"] = findViewById<EditText>(R.id.edit_username)!!.text.toString()
            it["mobile"] = findViewById<EditText>(R.id.edit_contact)!!.text.toString()
            it["dob"] = findViewById<EditText>(R.id.label_dob)!!.text.toString()
            it["password"] = findViewById<EditText>(R.id.edit_password)!!.text.toString()
            it["device_type"] = Utility.Device.getType()
            it["device_id"] = Utility.Device.getId(this)
        }
        presenter.doSignUp(map)
    }

    /**
     * Names are added in countryList order, so a spinner position indexes the same entry in
     * countryList.
     */
    private fun setCountry() {
        val countries = ArrayList<String>()
        for (countryListBean in countryList) {
            countries.add(countryListBean.name)
        }
        val dataAdapter = ArrayAdapter<String>(this, R.layout.spinner_drop_down_item_1, countries)
        dataAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item_2)
        findViewById<Spinner>(R.id.spinner_country).adapter = dataAdapter
        findViewById<Spinner>(R.id.spinner_country).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    val countryName = findViewById<Spinner>(R.id.spinner_country).selectedItem.toString()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

    }

    private fun datePicker() {
        // Get Current Date
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    var month = (monthOfYear + 1).toString()
                    month = if (monthOfYear + 1 < 10) "0$month" else month
                    var day = dayOfMonth.toString()
                    day = if (dayOfMonth < 10) "0$day" else day
                    val date = "$year-$month-$day"
                    findViewById<EditText>(R.id.label_dob).setText(date)
                }, mYear, mMonth, mDay)
        datePickerDialog.show()
    }


    override fun showMessage(message: String) {

    }

    /**
     * The session is saved only when status is "TRUE" in any letter case, data is present and
     * data.id is non-null. A non-null message is shown as a toast in every case, including
     * failures and after the redirect.
     */
    override fun onSuccess(response: SignUpResponseModel) {
        Utility.d(TAG, response.toString())
        if (response.status != null) {
            if (response.status.equals("TRUE", ignoreCase = true) && response.data != null) {
                val data = response.data!!
                val preference = Preference.build(this)
                if (data.id != null) {
                    val params = HashMap<String, String>().also {
                        // Each value goes through toString(), so a null field is stored as the
                        // text "null" and not left out.
                        it[Constant.Pref.User.ID] = data.id.toString()
                        it[Constant.Pref.User.NAME] = data.name.toString()
                        it[Constant.Pref.User.DATE_OF_BIRTH] = data.dob.toString()
                        it[Constant.Pref.User.MOBILE] = data.mobile.toString()
                        it[Constant.Pref.User.COUNTRY] = data.country_id.toString()
                        it[Constant.Pref.User.PROFILE_PIC] = data.profile_pic.toString()
                        it[Constant.Pref.User.COUNTRY_NAME] = data.country_name.toString()
                        it[Constant.Pref.User.ABOUT] = data.about.toString()
                        it[Constant.Pref.User.NOTIFICATION] = data.notification.toString()
                    }
                    // The details are stored before the screen is left for home.
                    preference.sessionUpdate(params)
                    redirectToHome()
                }
            }
            if (response.message != null) {
                val message = response.message!!
                Utility.toast(this, message)
            }
        }
    }

    override fun onSuccess(response: CountryResponseModel) {
        Utility.d(TAG, response.toString())
        // On any other status, or when data is missing, countryList keeps its old contents and the
        // spinner is not filled.
        if (response.status.equals("TRUE", ignoreCase = true) && response.data != null) {
            val data = response.data!!
            countryList = data
            setCountry()
        }
    }

    override fun showProgress() {
        Utility.showProgressDialog(this, false)
    }

    override fun hideProgress() {
        Utility.dismissProgressDialog()
    }

    /**
     * This only dismisses the progress dialog and shows nothing to the user.
     */
    override fun networkError() {
        Utility.dismissProgressDialog()
    }

    /**
     * The message goes to the log only. The user sees just the dialog closing.
     */
    override fun onFailure(message: String) {
        Utility.e(TAG, message)
        Utility.dismissProgressDialog()
    }

    private fun redirectToHome() {
        val intent = Intent(this@SignUpActivity, HomeActivity::class.java)
        // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it are
        // removed. finish() then takes sign-up off the stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    companion object {
        private val TAG = SignUpActivity::class.java.simpleName
    }
}
