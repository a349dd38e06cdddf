/*
 * Base activity that gives empty bodies for every onSuccess overload and for the Action variants
 * of showProgress and hideProgress, so a screen overrides only the replies it expects. onFailure,
 * networkError, showMessage and the no-argument progress methods stay abstract and must be written
 * by each subclass. The presenter calls the no-argument progress methods around every request.
 */
package com.brirotra.connect.app.ux.view

import androidx.appcompat.app.AppCompatActivity

import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl.Action

abstract class SagActivity : AppCompatActivity(), SagListener {
    override fun onSuccess(response: LoginResponseModel) {

    }

    override fun onSuccess(response: SignUpResponseModel) {

    }

    override fun onSuccess(response: CountryResponseModel) {

    }

    override fun onSuccess(response: SettingNotificationResponseModel) {

    }

    /**
     * Also empty here. A subclass that handles picture uploads must override this to receive the
     * Action returned with the reply.
     */
    override fun onSuccess(response: EditProfilePictureResponseModel, action: Action) {

    }

    override fun onSuccess(response: EditProfileResponseModel) {

    }

    override fun onSuccess(response: ChangePasswordResponseModel) {

    }

    override fun onSuccess(response: ContactResponseModel) {

    }

    override fun showProgress(action: Action) {

    }

    override fun hideProgress(action: Action) {

    }
}
