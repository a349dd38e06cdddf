/*
 * Wraps a nullable list of id and name country entries. Unlike the list, status is non-null and
 * defaults to "FALSE".
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class CountryResponseModel {

    var data: List<DataBean>? = null
    var status: String = "FALSE"

    @Keep
    class DataBean {
        var id: String = ""
        var name: String = ""
    }
}
