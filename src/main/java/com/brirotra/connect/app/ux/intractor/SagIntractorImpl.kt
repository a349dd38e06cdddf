/*
 * Sends each account, profile and lookup request through Retrofit and turns the outcome into
 * ResponseListener calls. Every public method follows one path: check connectivity, build an
 * ApiCall service from Api.client, enqueue the call, then map the asynchronous result to onSuccess
 * with the body or to onFailure with a fixed message. The settings, profile, picture, password and
 * contact requests first pass their map through setUser, which reads session state from the shared
 * Preference instance. Login, sign-up and country requests send their map unchanged. Because
 * results arrive later, a method returning does not mean its request has finished.
 */
package com.brirotra.connect.app.ux.intractor

import android.content.Context
import com.brirotra.connect.app.api.Api
import com.brirotra.connect.app.api.ApiCall
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listener is fixed at construction, so every request made through one instance reports to the
 * same object. Responses to separate requests may arrive in any order.
 */
class SagIntractorImpl(
    private var context: Context,
    private var listener: ResponseListener
) : SagIntractor {
    /**
     * Built once from the context. Session state and the stored user id are read from it on each
     * setUser call, not cached here.
     */
    private var preference = Preference.build(context)

    // Adds the logged-in user's id to the request when a session is active and none is given
    private fun setUser(map: HashMap<String, String>): HashMap<String, String> {
        // The map is changed in place and the same instance is returned, so the caller's map also
        // gains user_id. An explicit user_id is kept, nothing is added without an active session,
        // and a missing stored id falls back to the empty-string default.
        if (preference.isSessionActive && !map.containsKey("user_id"))
            map["user_id"] = preference.get(Constant.Pref.User.ID, "")

        return map
    }

    /**
     * The login map is sent exactly as given, with no user_id added.
     */
    override fun doLogin(map: HashMap<String, String>) {
        // On a failed check the listener gets "No Network available" synchronously, then
        // Utility.showInternetNotConnect runs, and nothing is enqueued.
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        // enqueue returns at once. Later exactly one of the two callback methods below runs for
        // this call.
        Api.client.create(ApiCall::class.java).doLogin(map).enqueue(object : Callback<LoginResponseModel?> {
            // Transport errors such as a timeout end up here. The Throwable is dropped, so the
            // listener sees only the fixed message.
            override fun onFailure(call: Call<LoginResponseModel?>?, t: Throwable?) = listener.onFailure("Server not response !!!")

            override fun onResponse(call: Call<LoginResponseModel?>?, response: Response<LoginResponseModel?>?) {
                // A non-2xx status and a 2xx with no parsed body both give the same text as a
                // transport error. For example, HTTP 500 makes isSuccessful false and a 204 leaves
                // body() null. The !! cannot throw because body() was just checked.
                if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(response.body()!!)
                else listener.onFailure("Server not response !!!")

            }

        })

    }

    /**
     * Same flow as doLogin, with no setUser, so the sign-up map goes out unchanged.
     */
    override fun doSignUp(map: HashMap<String, String>) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        Api.client.create(ApiCall::class.java).doSignUp(map).enqueue(object : Callback<SignUpResponseModel?> {
            override fun onFailure(call: Call<SignUpResponseModel?>?, t: Throwable?) = listener.onFailure("Server not response !!!")

            override fun onResponse(call: Call<SignUpResponseModel?>?, response: Response<SignUpResponseModel?>?) {
                if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(response.body()!!)
                else listener.onFailure("Server not response !!!")

            }

        })
    }

    /**
     * The country lookup also skips setUser, and its result goes to the CountryResponseModel
     * overload.
     */
    override fun fetchCountry(map: HashMap<String, String>) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        Api.client.create(ApiCall::class.java).fetchCountry(map).enqueue(object : Callback<CountryResponseModel?> {
            override fun onFailure(call: Call<CountryResponseModel?>?, t: Throwable?) {
                listener.onFailure("Server not response !!!")
            }

            override fun onResponse(
                call: Call<CountryResponseModel?>?,
                response: Response<CountryResponseModel?>?
            ) {
                if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(
                    response.body()!!
                )
                else listener.onFailure("Server not response !!!")
            }

        })
    }

    override fun doSettingNotification(map: HashMap<String, String>) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        // setUser runs before the call is built, so user_id is added only if a session is active
        // at the moment of the call.
        Api.client.create(ApiCall::class.java).doSettingNotification(setUser(map))
            .enqueue(object : Callback<SettingNotificationResponseModel?> {
                override fun onFailure(call: Call<SettingNotificationResponseModel?>?, t: Throwable?) {
                    listener.onFailure("Server not response !!!")
                }

                override fun onResponse(
                    call: Call<SettingNotificationResponseModel?>?,
                    response: Response<SettingNotificationResponseModel?>?
                ) {
                    if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(
                        response.body()!!
                    )
                    else listener.onFailure("Server not response !!!")
                }

            })
    }

    /**
     * Text fields and the file part travel in one multipart call. action is captured by the
     * callback and returned unchanged with the body.
     */
    override fun doEditProfilePic(map: HashMap<String, String>, multipart: MultipartBody.Part, action: SagPresenterImpl.Action) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        // The map after setUser and the prebuilt MultipartBody.Part are passed to
        // ApiCall.doEditProfilePic in that order.
        Api.client.create(ApiCall::class.java).doEditProfilePic(setUser(map),multipart)
            .enqueue(object : Callback<EditProfilePictureResponseModel?> {
                override fun onFailure(call: Call<EditProfilePictureResponseModel?>?, t: Throwable?) {
                    listener.onFailure("Server not response !!!")
                }

                override fun onResponse(
                    call: Call<EditProfilePictureResponseModel?>?,
                    response: Response<EditProfilePictureResponseModel?>?
                ) {
                    // This is the only success path that uses the two-argument onSuccess overload.
                    if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(
                        response.body()!!,action
                    )
                    else listener.onFailure("Server not response !!!")
                }

            })
    }

    /**
     * Profile edits take user_id from setUser unless the caller already put one in the map.
     */
    override fun doEditProfile(map: HashMap<String, String>) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        Api.client.create(ApiCall::class.java).doEditProfile(setUser(map))
            .enqueue(object : Callback<EditProfileResponseModel?> {
                override fun onFailure(call: Call<EditProfileResponseModel?>?, t: Throwable?) = listener.onFailure("Server not response !!!")

                override fun onResponse(
                    call: Call<EditProfileResponseModel?>?,
                    response: Response<EditProfileResponseModel?>?
                ) {
                    if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(
                        response.body()!!
                    )
                    else listener.onFailure("Server not response !!!")
                }

            })

    }

    /**
     * Any failure here, including a non-2xx status, reaches the listener only as "Server not
     * response !!!".
     */
    override fun doChangePassword(map: HashMap<String, String>) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        Api.client.create(ApiCall::class.java).doChangePassword(setUser(map))
            .enqueue(object :Callback<ChangePasswordResponseModel?>{
                override fun onFailure(call: Call<ChangePasswordResponseModel?>?, t: Throwable?) = listener.onFailure("Server not response !!!")

                override fun onResponse(
                    call: Call<ChangePasswordResponseModel?>?,
                    response: Response<ChangePasswordResponseModel?>?
                ) {
                    if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(
                        response.body()!!
                    )
                    else listener.onFailure("Server not response !!!")
                }

            })
    }

    /**
     * This is the last setUser-based request. An offline device still gets both the listener
     * failure and Utility.showInternetNotConnect.
     */
    override fun fetchContact(map: HashMap<String, String>) {
        if (!Utility.isNetworkAvailable(context)) {
            listener.onFailure("No Network available")
            Utility.showInternetNotConnect(context)
            return
        }

        Api.client.create(ApiCall::class.java).fetchContact(setUser(map))
            .enqueue(object :Callback<ContactResponseModel?>{
                override fun onFailure(call: Call<ContactResponseModel?>?, t: Throwable?) = listener.onFailure("Server not response !!!")

                override fun onResponse(
                    call: Call<ContactResponseModel?>?,
                    response: Response<ContactResponseModel?>?
                ) {
                    if (response != null && response.isSuccessful && response.body() != null) listener.onSuccess(
                        response.body()!!
                    )
                    else listener.onFailure("Server not response !!!")
                }

            })
    }
}
