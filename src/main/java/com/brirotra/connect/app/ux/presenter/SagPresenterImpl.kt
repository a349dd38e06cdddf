/*
 * Connects a screen to the network layer. Each request method shows the view's progress indicator
 * and passes its map to an interactor, which reports back to this object. Each onSuccess overload
 * and onFailure hand the result to the view and then hide progress. The view is checked for null
 * on both legs, so requests still go out without a view, but replies are then dropped.
 */
package com.brirotra.connect.app.ux.presenter

import android.content.Context

import com.brirotra.connect.app.ux.intractor.ResponseListener
import com.brirotra.connect.app.ux.intractor.SagIntractor
import com.brirotra.connect.app.ux.intractor.SagIntractorImpl
import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.view.SagListener

import java.util.HashMap

import okhttp3.MultipartBody

class SagPresenterImpl(context: Context, view: SagListener) : SagPresenter, ResponseListener {
    private var view: SagListener? = view
    /**
     * Created with this presenter as its listener, so each result of the calls below arrives in
     * one of the onSuccess or onFailure overrides of this class.
     */
    private var intractor: SagIntractor = SagIntractorImpl(context, this)

    override fun doLogin(map: HashMap<String, String>) {
        // Progress is shown through the no-argument showProgress only when a view is attached. The
        // interactor call below is made either way.
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.doLogin(map)
    }

    override fun doSignUp(map: HashMap<String, String>) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.doSignUp(map)
    }

    override fun fetchCountry(map: HashMap<String, String>) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.fetchCountry(map)
    }

    override fun doSettingNotification(map: HashMap<String, String>) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.doSettingNotification(map)
    }

    /**
     * The action goes to the interactor along with the form fields and the image part. The reply
     * comes back through the onSuccess overload that carries an Action, which is passed on to the
     * view.
     */
    override fun doEditProfilePic(map: HashMap<String, String>, multipart: MultipartBody.Part, action: Action) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.doEditProfilePic(map, multipart, action)
    }

    override fun doEditProfile(map: HashMap<String, String>) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.doEditProfile(map)
    }

    override fun doChangePassword(map: HashMap<String, String>) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.doChangePassword(map)
    }

    override fun fetchContact(map: HashMap<String, String>) {
        this.view?.let {
            this.view?.showProgress()
        }
        intractor.fetchContact(map)
    }

    override fun onSuccess(response: LoginResponseModel) {
        // The result reaches the view before hideProgress runs, so the view handles the data while
        // its indicator is still showing.
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    override fun onSuccess(response: SignUpResponseModel) {
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    override fun onSuccess(response: CountryResponseModel) {
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    override fun onSuccess(response: SettingNotificationResponseModel) {
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    /**
     * This is the only reply that carries an Action, which lets the view tell apart uploads sent
     * with different Action values.
     */
    override fun onSuccess(response: EditProfilePictureResponseModel, action: Action) {
        this.view ?: return
        this.view?.onSuccess(response,action)
        this.view?.hideProgress()
    }

    override fun onSuccess(response: EditProfileResponseModel) {
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    override fun onSuccess(response: ChangePasswordResponseModel) {
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    override fun onSuccess(response: ContactResponseModel) {
        this.view ?: return
        this.view?.onSuccess(response)
        this.view?.hideProgress()
    }

    /**
     * A failure ends the same way as a success: the message goes to the view, then progress is
     * hidden.
     */
    override fun onFailure(message: String) {
        this.view ?: return
        this.view?.onFailure(message)
        this.view?.hideProgress()
    }

    override fun onDestroy() {

    }

    /**
     * Tags profile-picture uploads. The tag travels to the interactor, and an Action returns with
     * the reply.
     */
    enum class Action {
        PROFILE_IMAGE, COUNTRY, CITY
    }
}
