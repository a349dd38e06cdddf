/*
 * Defines how request results reach the caller. Each response model has its own onSuccess
 * overload, chosen by the argument's static type, and every failure arrives through the single
 * onFailure that carries only a message string.
 */
package com.brirotra.connect.app.ux.intractor

import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl

interface ResponseListener {
    fun onSuccess(response: LoginResponseModel)
    fun onSuccess(response: SignUpResponseModel)
    fun onSuccess(response: CountryResponseModel)
    fun onSuccess(response: SettingNotificationResponseModel)
    /**
     * The action argument is the value the caller gave to the matching picture request, handed
     * back with the response.
     */
    fun onSuccess(response: EditProfilePictureResponseModel,action: SagPresenterImpl.Action)
    fun onSuccess(response: EditProfileResponseModel)
    fun onSuccess(response: ChangePasswordResponseModel)
    fun onSuccess(response: ContactResponseModel)
    fun onFailure(message: String)
}
