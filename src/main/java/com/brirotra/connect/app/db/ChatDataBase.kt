/*
 * Provides one Room database for the process, built lazily and holding the ContactData table, from
 * which callers get ContactDataDao.
 */
package com.brirotra.connect.app.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.brirotra.connect.app.db.daos.ContactDataDao
import com.brirotra.connect.app.db.entities.ContactData

@Database(entities = [ContactData::class], version = 1)
abstract class ChatDataBase : RoomDatabase() {
    abstract fun contactDataDao(): ContactDataDao

    companion object {
        @Volatile
        private var INSTANCE: ChatDataBase? = null
        /**
         * Double-checked locking: the outer check skips the lock once the database exists, and the
         * inner check stops two threads that both saw null from building it twice.
         * allowMainThreadQueries lets DAO calls run on the UI thread.
         */
        fun getInstance(context: Context): ChatDataBase? {
            if (INSTANCE == null) {
                synchronized(ChatDataBase::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        ChatDataBase::class.java, "chat_app.db"
                    )
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return INSTANCE
        }

        /**
         * This only drops the reference, so the next getInstance call builds a new database
         * object.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
