/*
 * Declares the Retrofit endpoints for login, sign-up, password, country, profile, contact and
 * notification-setting requests. Each method returns a Call that posts to the base address plus a
 * "?mode=" path from Constant.Api, for example index.php/?mode=login. The Gson converter
 * configured in Api parses the response body into the named model. Callers create the interface
 * from Api.client, then execute or enqueue the returned Call.
 */
package com.brirotra.connect.app.api

import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.model.CountryResponseModel
import com.brirotra.connect.app.ux.model.EditProfilePictureResponseModel
import com.brirotra.connect.app.ux.model.EditProfileResponseModel
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.model.SignUpResponseModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface ApiCall {
    /**
     * Form-encoded posts send each map entry as a name=value field in the request body, and an
     * empty map sends an empty form. Keys are passed through unchecked, so they must match the
     * names the server reads.
     */
    @FormUrlEncoded
    @POST(Constant.Api.LOGIN)
    fun doLogin(@FieldMap params: Map<String, String>): Call<LoginResponseModel>
    @FormUrlEncoded
    @POST(Constant.Api.SIGN_UP)
    fun doSignUp(@FieldMap params: Map<String, String>): Call<SignUpResponseModel>

    @FormUrlEncoded
    @POST(Constant.Api.CHANGE_PASSWORD)
    fun doChangePassword(@FieldMap params: Map<String, String>): Call<ChangePasswordResponseModel>

    @FormUrlEncoded
    @POST(Constant.Api.COUNTRY_LIST)
    fun fetchCountry(@FieldMap params: Map<String, String>): Call<CountryResponseModel>

    @FormUrlEncoded
    @POST(Constant.Api.EDIT_PROFILE)
    fun doEditProfile(@FieldMap params: Map<String, String>): Call<EditProfileResponseModel>
    @FormUrlEncoded
    @POST(Constant.Api.USER_CONTACT_LIST)
    fun fetchContact(@FieldMap params: Map<String, String>): Call<ContactResponseModel>
    @FormUrlEncoded
    @POST(Constant.Api.NOTIFICATION_SETTING)
    fun doSettingNotification(@FieldMap params: Map<String, String>): Call<SettingNotificationResponseModel>

    @Multipart
    @POST(Constant.Api.EDIT_PROFILE_PIC)
    fun doEditProfilePic(@QueryMap params: MutableMap<String, String>, @Part file: MultipartBody.Part): Call<EditProfilePictureResponseModel>

}
