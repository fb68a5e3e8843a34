/*
 * Creates the program's long-lived objects on first request and caches them in its fields, so
 * callers share one database, one API client and one app model. The application must go through
 * init before any provide call, because the lateinit application backs all of them. Screen models
 * are not cached: each provide...Model call builds a new PGModel wired to the shared app model's
 * output and events. The API client is rebuilt whenever apiUrl no longer matches the URL it was
 * made with.
 */
package com.talsatro.perfectgym

import android.app.Application
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.talsatro.perfectgym.api.GymApi
import com.talsatro.perfectgym.api.createGymApi
import com.talsatro.perfectgym.appmodel.AppModel
import com.talsatro.perfectgym.config.PGAppConfig
import com.talsatro.perfectgym.config.RemoteConfigProviderImpl
import com.talsatro.perfectgym.db.PGDatabase
import com.talsatro.perfectgym.profile.edit.editProfileModelImpl
import com.talsatro.perfectgym.profile.membercard.memberCardModelImpl
import com.talsatro.perfectgym.sync.Sync
import com.talsatro.perfectgym.sync.syncTables
import com.talsatro.perfectgym.util.AlerterNotifier
import com.talsatro.perfectgym.util.AndroidPhotosManager
import com.talsatro.perfectgym.util.AndroidTranslator
import com.talsatro.perfectgym.util.AppEvaluatorImpl
import com.talsatro.perfectgym.util.EventLogger
import com.talsatro.perfectgym.util.FirebaseLogger
import com.talsatro.perfectgym.util.FirebaseRateAppLogger
import com.talsatro.perfectgym.util.RateAppEventLogger
import org.threeten.bp.Clock

/**
 * Creates and holds the program's parts; [init] starts them anew for an application.
 */
object DI {
    /** The gym server's base URL: a setting, PGAppConfig.apiUrl unless pointed elsewhere. */
    var apiUrl: String = PGAppConfig.apiUrl
    /**
     * The app model reads this through a lambda on each use, so assigning a new clock later
     * changes the time it sees.
     */
    var clock: Clock = Clock.systemUTC()
    private lateinit var application: Application
    private var database: PGDatabase? = null
    private var appModel: AppModel? = null
    private var api: Pair<String, GymApi>? = null

    /**
     * Resets the settings and drops the cached database and app model, so the next provide call
     * builds them for this application; the cached API client is kept but is reused only while its
     * URL still matches apiUrl.
     */
    fun init(application: Application) {
        this.application = application
        apiUrl = PGAppConfig.apiUrl
        clock = Clock.systemUTC()
        database = null
        appModel = null
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.init(application)
    }

    fun provideApplication(): Application = application

    fun provideDatabase(): PGDatabase = database ?: PGDatabase.build(application).also { database = it }

    /**
     * Reuses the cached client only when it was made for the current apiUrl; e.g. after apiUrl
     * changes from A to B, the pair (A, client) fails the check and a new client for B replaces
     * it.
     */
    fun provideApi(): GymApi = api?.takeIf { it.first == apiUrl }?.second ?: createGymApi(apiUrl).also { api = apiUrl to it }

    /**
     * Built once; api and sync are passed as functions so each server action gets the client for
     * the apiUrl current at that moment, and sync makes a new Sync on every call.
     */
    fun provideAppModel(): AppModel = appModel ?: AppModel(
        application = application,
        db = provideDatabase(),
        api = ::provideApi,
        sync = { Sync(provideApi(), syncTables(provideDatabase())) },
        alert = AlerterNotifier(),
        appEvaluator = { AppEvaluatorImpl(application) },
        rateAppLogger = ::provideRateAppLogger,
        promptTypeS = RemoteConfigProviderImpl().appPromptTypeS,
        photos = lazy { AndroidPhotosManager(application) },
        clock = { clock }
    ).also { appModel = it }

    fun translate(textId: Int, quantity: Int? = null, vararg args: Any): String = AndroidTranslator(textId, quantity, *args)

    fun provideRateAppLogger(): RateAppEventLogger = FirebaseRateAppLogger(FirebaseAnalytics.getInstance(application))

    fun provideEventLogger(context: Context): EventLogger = FirebaseLogger(FirebaseAnalytics.getInstance(context))

    /**
     * Each call builds a fresh model whose constructor subscribes its AppEvents to the app model,
     * so this also builds the app model if it does not exist yet.
     */
    fun provideMemberCardModel() = PGModel { memberCardModelImpl(provideAppModel().output, it) }

    fun provideEditProfileModel() = PGModel { editProfileModelImpl(provideAppModel().output, it) }

    fun provideRateClassModel() = PGModel { com.talsatro.perfectgym.classes.rating.rateClassModelImpl(provideAppModel().output, it) }

    fun provideClassesDetailsModel() = PGModel { com.talsatro.perfectgym.classes.details.classesDetailsModelImpl(provideAppModel().output, it) }

    fun provideClassSignupModel() = PGModel { com.talsatro.perfectgym.classes.signup.classSignupModelImpl(provideAppModel().output, it) }
}
