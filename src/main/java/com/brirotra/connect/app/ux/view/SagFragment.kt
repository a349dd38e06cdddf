/*
 * Fragment counterpart of the base activity: each onSuccess overload and the Action variants of
 * showProgress and hideProgress do nothing unless overridden. onFailure, networkError, showMessage
 * and the no-argument showProgress and hideProgress remain abstract. Every concrete fragment must
 * supply them, including the progress calls the presenter makes on each request and reply.
 */
package com.brirotra.connect.app.ux.view

import androidx.fragment.app.Fragment

import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl.Action

abstract class SagFragment : Fragment(), SagListener {
    override fun onSuccess(response: LoginResponseModel) {}
    override fun onSuccess(response: SignUpResponseModel) {}
    override fun onSuccess(response: CountryResponseModel) {}

    override fun onSuccess(response: SettingNotificationResponseModel) {}

    override fun onSuccess(response: EditProfilePictureResponseModel, action: Action) {}

    override fun onSuccess(response: EditProfileResponseModel) {}

    override fun onSuccess(response: ChangePasswordResponseModel) {}

    override fun onSuccess(response: ContactResponseModel) {}

    /**
     * The presenter calls the no-argument version, not this one.
     */
    override fun showProgress(action: Action) {}

    override fun hideProgress(action: Action) {}


}
