/*
 * Room DAO for the contactData table, offering reads filtered by registration flag, a name or
 * number search, a full read, an insert that replaces on conflict, and a delete of every row.
 */
package com.brirotra.connect.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brirotra.connect.app.db.entities.ContactData

@Dao
interface ContactDataDao {


    /**
     * Returns only the rows whose is_register equals bool.
     */
    @Query("SELECT * FROM contactData WHERE is_register = :bool")
    fun getAll(bool: Boolean): MutableList<ContactData>

    //query to fetch from db to show for user search
    @Query("SELECT * FROM contactData WHERE is_register  =:bool AND (name LIKE :search OR number LIKE :search)")
    fun getSearch(search: String, bool: Boolean): MutableList<ContactData?>

    @Query("SELECT * FROM contactData")
    fun getAll(): MutableList<ContactData?>


    /**
     * A row with the same idLocal primary key is overwritten instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contactData: ContactData)

    @Query("DELETE FROM contactData")
    fun  deleteAll()
}
