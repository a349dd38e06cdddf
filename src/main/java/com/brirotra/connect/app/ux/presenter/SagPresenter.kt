/*
 * Declares the requests a screen can send. Each request takes string fields in a HashMap, and the
 * profile-picture upload also takes a multipart file part and an Action tag.
 */
package com.brirotra.connect.app.ux.presenter

import java.util.HashMap

import okhttp3.MultipartBody

interface SagPresenter {

    fun doLogin(map: HashMap<String, String>)

    fun doSignUp(map: HashMap<String, String>)

    fun doSettingNotification(map: HashMap<String, String>)

    fun doEditProfilePic(map: HashMap<String, String>, multipart: MultipartBody.Part, action: SagPresenterImpl.Action)

    fun doEditProfile(map: HashMap<String, String>)

    fun doChangePassword(map: HashMap<String, String>)

    fun fetchContact(map: HashMap<String, String>)

    fun fetchCountry(map: HashMap<String, String>)

    fun onDestroy()
}
