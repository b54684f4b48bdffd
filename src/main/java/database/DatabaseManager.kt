/*
 * Caches in-apps in a single SQLite table, through an open helper created anew by each open()
 * call. InAppDao writes rows keyed by code and splits the inAppShow statistics out of the in-app's
 * JSON into a column of their own; findByCode merges them back. Callers open, use dao, then close;
 * after close, dao is null.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.inapp.InAppNotification
import app.inapp.InAppStatisticsModel
import org.json.JSONObject

/**
 * The in-app cache: one row per in-app, keyed by its schema code, holding the in-app's JSON and
 * its statistics. open() gives a connection; close() ends it.
 */
class DatabaseManager(private val context: Context) {
    private var helper: SQLiteOpenHelper? = null

    var dao: InAppDao? = null
        private set

    fun open(): DatabaseManager {
        val openHelper = object : SQLiteOpenHelper(context, NAME, null, VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                // code is the primary key, so a second row with the same code is rejected unless
                // the insert replaces the first.
                db.execSQL("CREATE TABLE inapp (code TEXT PRIMARY KEY, inAppId INTEGER, json TEXT NOT NULL, statistics TEXT NOT NULL)")
            }

            // Only version 1 exists, so there is nothing to migrate; raising VERSION would leave
            // existing rows untouched.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        helper = openHelper
        // writableDatabase opens or creates the file here, on the calling thread, and runs
        // onCreate when the file is new.
        dao = InAppDao(openHelper.writableDatabase)
        return this
    }

    fun close() {
        helper?.close()
        helper = null
        dao = null
    }

    class InAppDao(private val db: SQLiteDatabase) {

        /** The stored in-app with its statistics (zero when none were stored), or null. */
        fun findByCode(code: String): InAppNotification? =
            db.query("inapp", arrayOf("json", "statistics"), "code = ?", arrayOf(code), null, null, null).use { cursor ->
                if (!cursor.moveToFirst()) null
                else InAppNotification(JSONObject(cursor.getString(0)).put("inAppShow", cursor.getString(1)))
            }

        fun insertInApp(inApp: InAppNotification): Long =
            db.insertWithOnConflict("inapp", null, values(inApp), SQLiteDatabase.CONFLICT_REPLACE)

        fun updateInApp(inApp: InAppNotification): Int =
            db.update("inapp", values(inApp), "code = ?", arrayOf(inApp.schema.code))

        fun deleteInApp(inApp: InAppNotification): Int = db.delete("inapp", "code = ?", arrayOf(inApp.schema.code))

        private fun values(inApp: InAppNotification) = ContentValues().apply {
            put("code", inApp.schema.code)
            put("inAppId", inApp.inAppId)
            // inAppShow is removed so the statistics live only in their own column; findByCode
            // puts them back.
            put("json", inApp.toJson().apply { remove("inAppShow") }.toString())
            // An in-app with no statistics gets a new InAppStatisticsModel, so the NOT NULL
            // statistics column is always filled.
            put("statistics", (inApp.inAppShow ?: InAppStatisticsModel("")).toString())
        }
    }

    companion object {
        private const val NAME = "oblazo_inapp.db"
        private const val VERSION = 1
    }
}
