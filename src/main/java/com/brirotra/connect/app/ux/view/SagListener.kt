/*
 * Callback contract a screen implements to receive presenter results. It has one onSuccess
 * overload per response model, onFailure with a message, and paired show and hide progress
 * methods, each with and without an Action tag.
 */
package com.brirotra.connect.app.ux.view

import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl.Action

interface SagListener {
    fun onSuccess(response: LoginResponseModel)
    fun onSuccess(response: SignUpResponseModel)
    fun onSuccess(response: CountryResponseModel)
    fun onSuccess(response: SettingNotificationResponseModel)
    /**
     * The only callback with an Action, passed on from the presenter's profile-picture reply.
     */
    fun onSuccess(response: EditProfilePictureResponseModel,action: Action)
    fun onSuccess(response: EditProfileResponseModel)
    fun onSuccess(response: ChangePasswordResponseModel)
    fun onSuccess(response: ContactResponseModel)
    fun onFailure(message: String)
    fun networkError()
    fun showMessage(message: String)
    /**
     * The presenter calls this before each request when a view is attached, and calls the
     * no-argument hideProgress below after each reply.
     */
    fun showProgress()
    fun showProgress(action: Action)
    fun hideProgress()
    fun hideProgress(action: Action)
}
