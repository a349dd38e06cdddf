/*
 * Declares the requests a caller can start. Each takes its form fields as a string-to-string
 * HashMap and returns Unit, so results come back through another channel, which in
 * SagIntractorImpl is a ResponseListener.
 */
package com.brirotra.connect.app.ux.intractor

import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import okhttp3.MultipartBody

interface SagIntractor {
    fun doLogin(map: HashMap<String, String>)
    fun doSignUp(map: HashMap<String, String>)
    fun fetchCountry(map: HashMap<String, String>)
    fun doSettingNotification(map: HashMap<String, String>)
    fun doEditProfilePic(map: HashMap<String, String>,multipart:MultipartBody.Part,action: SagPresenterImpl.Action)
    fun doEditProfile(map: HashMap<String, String>)
    fun doChangePassword(map: HashMap<String, String>)
    fun fetchContact(map: HashMap<String, String>)
}
