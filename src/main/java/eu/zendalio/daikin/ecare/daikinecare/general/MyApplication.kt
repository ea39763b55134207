package eu.zendalio.daikin.ecare.daikinecare.general

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseApp
import eu.zendalio.daikin.ecare.daikinecare.login.models.User
import eu.zendalio.daikin.ecare.daikinecare.login.services.AuthenticationServiceWithOfflineSupport
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import java.util.Locale

/**
 * The application: holds the application context for the services, the device language captured at
 * start-up and the activity in the foreground.
 */
class MyApplication : Application() {
    private var currentActivity: Activity? = null

    fun getCurrentActivity(): Activity? = currentActivity

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        DefaultSystemLanguage = Locale.getDefault().language
        // With the google-services values in res and the registrars in the manifest (Crashlytics,
        // messaging, instance id), as the Gradle plugin and the manifest merge would give.
        FirebaseApp.initializeApp(this)
        io.realm.Realm.init(this)
        io.realm.Realm.setDefaultConfiguration(io.realm.RealmConfiguration.Builder().schemaVersion(1)
            .migration(eu.zendalio.daikin.ecare.daikinecare.general.migrations.LocalRealmMigration()).build())
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { currentActivity = activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }
        })
        // The HSN token expires: back in the foreground, a signed-in session gets a fresh one.
        registerActivityLifecycleCallbacks(AppTransitionStatus(object : AppTransitionStatus.Transition {
            override fun appToForeground() {
                if (SettingsService.getCredentials() == null) return
                AuthenticationServiceWithOfflineSupport().refreshToken(object : ServiceResultListener<User> {
                    override fun onResponse(responseObject: User?) {}
                    override fun onError(errorMessage: String?) {
                        Log.w("MyApplication", "could not refresh the session: $errorMessage")
                    }
                })
            }

            override fun appToBackground() {}
        }))
    }

    companion object {
        @JvmStatic
        lateinit var appContext: Context

        @JvmField
        var DefaultSystemLanguage: String = Locale.getDefault().language
    }
}
