/*
 * Room entity for one contact row. It is keyed by an idLocal string that the caller supplies
 * rather than a generated ID; most other columns are nullable strings.
 */
package com.brirotra.connect.app.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contactData")
data class ContactData(
    @PrimaryKey(autoGenerate = false)
    var idLocal: String,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "number")
    var number: String?,
    @ColumnInfo(name = "id")
    var id: String?,
    @ColumnInfo(name = "dob")
    var dob: String?,
    @ColumnInfo(name = "profile_pic")
    var profilePic: String?,
    @ColumnInfo(name = "notification")
    var notification: String?,
    @ColumnInfo(name = "about")
    var about: String?,
    @ColumnInfo(name = "blocked")
    var blocked: String?,
    @ColumnInfo(name = "is_register")
    var isRegister: Boolean,
    @ColumnInfo(name = "is_status")
    var status: Int
) {

    /**
     * This no-argument constructor sets empty strings for idLocal, name and number, null for the
     * optional text fields, false for isRegister and 1 for status, so a contact can be created
     * blank and filled in through its var properties.
     */
    constructor() : this("", "", "", null, null, null, null, null, null, false, 1) {

    }
}
