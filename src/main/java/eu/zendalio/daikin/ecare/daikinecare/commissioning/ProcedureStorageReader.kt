/*
 * Reads the bundled procedures.json asset and parses it with Gson into a ProcedureStorage; on
 * IOException the raw text is null after the stack trace is printed.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import android.content.Context

import com.google.gson.Gson

import java.io.IOException

class ProcedureStorageReader {

    fun read(context: Context): ProcedureStorage {
        val data = getAssetJsonData(context)
        return Gson().fromJson(data, ProcedureStorage::class.java)
    }

    private fun getAssetJsonData(context: Context): String? {
        try {
            val `is` = context.assets.open("procedures.json")
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            // Kotlin's String(ByteArray) decodes the buffer as UTF-8.
            return String(buffer)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
    }

}
