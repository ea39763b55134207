/*
 * Brings a Realm schema up to date without checking oldVersion or newVersion: it creates
 * SearchContentAssets with css and javascript strings if absent, then links SearchContentPackage
 * and SearchContentAssets to each other.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.migrations

import io.realm.DynamicRealm
import io.realm.RealmMigration
import io.realm.RealmObjectSchema
import io.realm.RealmSchema

class LocalRealmMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        val schema: RealmSchema = realm.schema

        var fromSchema: RealmObjectSchema? = schema.get("SearchContentAssets")
        if (fromSchema == null) {

            fromSchema = schema.create("SearchContentAssets")
                .addField("css", String::class.java)
                .addField("javascript", String::class.java)
        }

        // SearchContentPackage must already exist; the non-null assertion throws otherwise.
        if (!schema.get("SearchContentPackage")!!.fieldNames.contains("assets")) {
            schema.get("SearchContentPackage")?.addRealmObjectField("assets", fromSchema!!)
        }

        // Each field is added only when missing, so a repeated run adds nothing twice.
        if(!fromSchema!!.fieldNames.contains("contentPackage")) {
            val toSchema : RealmObjectSchema? = schema.get("SearchContentPackage")
            fromSchema.addRealmObjectField("contentPackage", toSchema!!)
        }
    }
}
