/*
 * Builds and holds the app's object graph. A root component creates app-wide objects, and nested
 * components for services, retained activity state, activities, view models, views and fragments
 * call back into it for those shared objects. Each cached binding sits in a volatile field that
 * starts as a MemoizedSentinel. Its getter swaps in the real object on first use, under a lock on
 * that sentinel; methods named create build a new object on every call. Construction starts at
 * Builder with an ApplicationContextModule. The root then hands out child builders, and each child
 * injects fields into its target by calling the root's getters, so one first call can build a long
 * chain of other objects.
 */
package ellevex.android.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;
import ellevex.android.activities.MainActivity;
import ellevex.android.activities.MainViewModel;
import ellevex.android.di.IvProvider;
import ellevex.android.di.KeyProvider;
import ellevex.android.di.KeyStoreProvider2;
import ellevex.android.manager.crashlytics.CrashlyticsManagerImpl;
import ellevex.android.manager.rating.GooglePlayRatingManagerImpl;
import ellevex.android.manager.idnowauto.IdNowAutoManagerImpl;
import ellevex.android.manager.idnowvideo.IdNowVideoManagerImpl;
import ellevex.android.manager.rethink.ReThinkJSEmitterImpl;
import ellevex.android.manager.rethink2.ReThinkPreferencesManagerImpl;
import ellevex.android.manager.splash.SplashScreenManagerImpl;
import ellevex.android.manager.upgrade.UpgradeManagerImpl;
import ellevex.android.manager.emarsys.EmarsysManagerImpl;
import ellevex.android.receiver.ChooserReceiver;
import ellevex.android.receiver.PhoneUnlockedReceiver;
import ellevex.android.service.SplashScreensLoaderService;
import ellevex.android.systemservices.firebase.TipicoFirebaseMessagingService;
import ellevex.android.utils.AppSettings;
import ellevex.android.utils.AppWebViewClient;
import ellevex.android.utils.AppSettings2;
import ellevex.android.utils.AppState;
import ellevex.android.utils.PreferenceStore;
import ellevex.android.views.LayoutFieldInjector;
import ellevex.android.views.tutorialWizard.TutorialWizardViewModel;

/**
 * Root of the graph: each Builder.build call yields a separate instance with its own set of cached
 * objects, so the getters below give one object per component instance, not per process.
 */
public final class ElleVexAppComponent extends ReceiverComponentBase {

    /**
     * Each volatile field below gets its own MemoizedSentinel. That sentinel marks the binding as
     * not built and also serves as that binding's lock, so first builds of different bindings only
     * contend when one needs another. The fields are typed Object so one slot can hold the
     * sentinel first and the built object later. volatile lets a thread that sees a built value
     * return it without locking.
     */
    private volatile Object reThinkJsEmitter = new MemoizedSentinel();

    /**
     * Caches the ReThinkDataStoreImpl built from the application context; both the biometric
     * account manager and the preferences manager receive this one object.
     */
    private volatile Object settingsRepository = new MemoizedSentinel();

    private volatile Object firebaseMessaging = new MemoizedSentinel();

    private volatile Object remoteConfig = new MemoizedSentinel();

    /**
     * Caches the SystemServicesWrapperImpl. The crash reporter, the splash loader service, the
     * messaging service, all three view-model integrations and MainActivity.integration share it.
     */
    private volatile Object systemServices = new MemoizedSentinel();

    /**
     * Caches the CrashlyticsManagerImpl, the dependency passed to more consumers than any other
     * here; it is built on top of systemServices, so its first build also builds that.
     */
    private volatile Object crashlyticsManager = new MemoizedSentinel();

    private volatile Object reThinkPreferencesManager = new MemoizedSentinel();

    private volatile Object emarsysManager = new MemoizedSentinel();

    /**
     * Caches an AppSettings2 exposed as AppState; it is handed to AppSettings, TrackingManager,
     * the upgrade manager, several activity-level helpers and MainActivity.preferences.
     */
    private volatile Object preferences = new MemoizedSentinel();

    /**
     * The six PreferenceStore fields apiService, okHttpClient, converter, client,
     * preferencesProvider and gson each cache the result of a different provider in the di
     * package: NetworkUtils, AppUtils, PreferencesUtils, DeviceUtils, ResourceUtils and
     * StorageUtils. Each is called with the application context.
     */
    private volatile Object apiService = new MemoizedSentinel();

    private volatile Object okHttpClient = new MemoizedSentinel();

    private volatile Object converter = new MemoizedSentinel();

    private volatile Object client = new MemoizedSentinel();

    private volatile Object preferencesProvider = new MemoizedSentinel();

    /**
     * Caches the AppSettings assembled from five of the PreferenceStore bindings plus the AppState
     * in preferences.
     */
    private volatile Object serviceProvider = new MemoizedSentinel();

    private volatile Object trackingSession = new MemoizedSentinel();

    private volatile Object trackingEventSender = new MemoizedSentinel();

    /**
     * Caches the TrackingManager, which most injected types receive; its first build pulls in
     * preferences, serviceProvider and the two tracking helpers below.
     */
    private volatile Object trackingManager = new MemoizedSentinel();

    private volatile Object cookieManager = new MemoizedSentinel();

    /**
     * Caches the DataStore of LoginSettings whose serializer is backed by the keystore cipher
     * chain; the biometric data repository reads through it.
     */
    private volatile Object dataStore = new MemoizedSentinel();

    private volatile Object dataRepository = new MemoizedSentinel();

    private volatile Object accountManager = new MemoizedSentinel();

    private volatile Object trackingLogger = new MemoizedSentinel();

    private volatile Object customerCardManager = new MemoizedSentinel();

    /**
     * Despite the field name, it holds the PreferenceStore returned by StorageUtilsProvider, which
     * the upgrade manager and the version fetch task receive.
     */
    private volatile Object gson = new MemoizedSentinel();

    private volatile Object upgradeManager = new MemoizedSentinel();

    private volatile Object splashScreenManager = new MemoizedSentinel();

    private volatile Object idNowVideoManager = new MemoizedSentinel();

    private volatile Object idNowAutoManager = new MemoizedSentinel();

    private volatile Object ratingManager = new MemoizedSentinel();

    /**
     * Holds an ImageStorage built with the crash reporter; the only consumer is
     * MainActivity.appRater.
     */
    private volatile Object appRater = new MemoizedSentinel();

    private volatile Object deviceUtils = new MemoizedSentinel();

    /**
     * Holds the FirebaseTokenManager typed as FirebaseMessageListener, so MainActivity and the
     * messaging service get the same listener.
     */
    private volatile Object firebaseHelper = new MemoizedSentinel();

    private volatile Object systemTrackingManager = new MemoizedSentinel();

    /**
     * Source of the application Context and Application for every binding that needs one; set once
     * in the constructor and never replaced.
     */
    private final ApplicationContextModule contextModule;

    /**
     * Builds a new SplashScreenManagerImpl on every call. Its only caller is
     * getSplashScreenManager, which keeps the first result, so in practice one exists per
     * component.
     */
    private SplashScreenManagerImpl createSplashScreenManager() {

        return new SplashScreenManagerImpl(getApiService());
    }

    // Scoped bindings are created once, guarded by double-checked locking on the sentinel.
    private AppState getPreferences() {

        // The volatile field is read once into a local. After the first build, this read plus the
        // instanceof test is the whole cost of the call.
        Object obj = this.preferences;
        if (obj instanceof MemoizedSentinel) {
            // The lock is taken on the sentinel itself. Threads racing to build this binding queue
            // on it, while threads that arrive after the swap never lock at all.
            synchronized (obj) {
                // Re-read inside the lock, because another thread may have finished the build
                // while this one waited. Without this, a second AppSettings2 could replace the
                // first.
                obj = this.preferences;
                if (obj instanceof MemoizedSentinel) {
                    obj = new AppSettings2();
                    // Dagger's reentrantCheck throws IllegalStateException when the field already
                    // holds a different object, which happens only if building the value
                    // re-entered this getter through a dependency cycle. If the constructor throws
                    // instead, the field keeps its sentinel and the next call tries again.
                    DoubleCheck.reentrantCheck(this.preferences, obj);
                    this.preferences = obj;
                }
            }
        }
        return (AppState) obj;
    }

    /**
     * Lazily builds the wrapper over the Firebase and storage services. The first call builds the
     * cached messaging and remote-config objects, plus one analytics object that is not cached
     * here.
     */
    private ellevex.android.core.integrations.Integration getSystemServices() {

        Object obj = this.systemServices;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.systemServices;
                if (obj instanceof MemoizedSentinel) {
                    obj = createSystemServices();
                    DoubleCheck.reentrantCheck(this.systemServices, obj);
                    this.systemServices = obj;
                }
            }
        }
        return (ellevex.android.core.integrations.Integration) obj;
    }

    /**
     * Builds a KeystoreCipherFactory from the key, keystore and IV providers. It is reached only
     * via createCryptoManager, createAppDataSerializer and getDataStore, and that last one caches,
     * so it runs once per component.
     */
    private ellevex.android.security.KeystoreCipherFactory createCryptoProvider() {

        return new ellevex.android.security.KeystoreCipherFactory(KeyProvider.provide(), KeyStoreProvider2.provide(), IvProvider.provide());
    }

    /**
     * The crashlytics and storage arguments come straight from their providers on each call. Only
     * getSystemServices calls this method, and it caches the result.
     */
    private ellevex.android.systemservices.SystemServicesWrapperImpl createSystemServices() {

        return new ellevex.android.systemservices.SystemServicesWrapperImpl(getFirebaseAnalytics(), getFirebaseMessaging(), getRemoteConfig(),
                ellevex.android.systemservices.di.CrashlyticsProvider.provideCrashlytics(),
                ellevex.android.systemservices.di.StorageProvider.provideStorage());
    }

    /**
     * Java evaluates the constructor arguments left to right. getPreferences is therefore built
     * first, and getServiceProvider then reuses it instead of building its own, while this
     * getter's lock is held.
     */
    private ellevex.android.tracking.TrackingManager getTrackingManager() {

        Object obj = this.trackingManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.trackingManager;
                if (obj instanceof MemoizedSentinel) {
                    // The lock on trackingManager's sentinel is held while the nested getters take
                    // their own locks, so a dependency cycle back to this getter would be caught
                    // by reentrantCheck rather than deadlock a single thread, since Java monitors
                    // are re-entrant.
                    obj = new ellevex.android.tracking.TrackingManager(getPreferences(), getServiceProvider(), getTrackingSession(), getTrackingEventSender(),
                            ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.trackingManager, obj);
                    this.trackingManager = obj;
                }
            }
        }
        return (ellevex.android.tracking.TrackingManager) obj;
    }

    /**
     * Holds an EventTimer with no dependencies; TrackingManager is its only consumer.
     */
    private ellevex.android.tracking.EventTimer getTrackingSession() {

        Object obj = this.trackingSession;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.trackingSession;
                if (obj instanceof MemoizedSentinel) {
                    obj = new ellevex.android.tracking.EventTimer();
                    DoubleCheck.reentrantCheck(this.trackingSession, obj);
                    this.trackingSession = obj;
                }
            }
        }
        return (ellevex.android.tracking.EventTimer) obj;
    }

    /**
     * Holds the app-wide AppCenterTracker. createIntegrationHelper in the activity component is
     * its only caller; the getTrackingLogger inside ViewModelComponentImpl is an unrelated method
     * of the same name.
     */
    private ellevex.android.tracking.AppCenterTracker getTrackingLogger() {

        Object obj = this.trackingLogger;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.trackingLogger;
                if (obj instanceof MemoizedSentinel) {
                    obj = new ellevex.android.tracking.AppCenterTracker();
                    DoubleCheck.reentrantCheck(this.trackingLogger, obj);
                    this.trackingLogger = obj;
                }
            }
        }
        return (ellevex.android.tracking.AppCenterTracker) obj;
    }

    /**
     * Assembles the FirebaseTokenManager from the shared emarsys manager, settings and API store,
     * plus a PushNotificationHandler made just for it by createSyncService. Only getFirebaseHelper
     * calls this, so one handler is tied to the cached listener.
     */
    private ellevex.android.firebase.FirebaseTokenManager createFirebaseHelper() {

        return new ellevex.android.firebase.FirebaseTokenManager(
                getEmarsysManager(),
                getServiceProvider(),
                createSyncService(),
                getApiService(),
                ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule)
        );
    }

    /**
     * Builds a new AppLifecycleObserver for each application injection; every observer wraps the
     * same cached ReThinkJsBridge.
     */
    private AppLifecycleObserver createAppLifecycleObserver() {

        return new AppLifecycleObserver(getReThinkJsEmitter());
    }

    /**
     * Caching the listener here means the messaging service and MainActivity act on one token
     * manager; its first build may also build the emarsys, settings and crash-reporting bindings.
     */
    private ellevex.android.core.firebase.FirebaseMessageListener getFirebaseHelper() {

        Object obj = this.firebaseHelper;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.firebaseHelper;
                if (obj instanceof MemoizedSentinel) {
                    obj = createFirebaseHelper();
                    DoubleCheck.reentrantCheck(this.firebaseHelper, obj);
                    this.firebaseHelper = obj;
                }
            }
        }
        return (ellevex.android.core.firebase.FirebaseMessageListener) obj;
    }

    /**
     * Caches the ResourceUtilsProvider result; AppSettings is its only consumer.
     */
    private PreferenceStore getPreferencesProvider() {

        Object obj = this.preferencesProvider;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.preferencesProvider;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.ResourceUtilsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.preferencesProvider, obj);
                    this.preferencesProvider = obj;
                }
            }
        }
        return (PreferenceStore) obj;
    }

    /**
     * Caches the StorageUtilsProvider result, which createUpgradeManager and
     * createVersionFetchTask both receive, so the upgrade flow and its install task share it.
     */
    private PreferenceStore getGson() {

        Object obj = this.gson;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.gson;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.StorageUtilsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.gson, obj);
                    this.gson = obj;
                }
            }
        }
        return (PreferenceStore) obj;
    }

    /**
     * CoreUtilsProvider takes no context; the cached CallbackFlagSink goes only to
     * MainActivity.callbackFlagSink.
     */
    private ellevex.android.utils.CallbackFlagSink getDeviceUtils() {

        Object obj = this.deviceUtils;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.deviceUtils;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.CoreUtilsProvider.provide();
                    DoubleCheck.reentrantCheck(this.deviceUtils, obj);
                    this.deviceUtils = obj;
                }
            }
        }
        return (ellevex.android.utils.CallbackFlagSink) obj;
    }

    /**
     * The first call builds the upgrade manager along with a fresh DownloadTask and InstallTask.
     * MainActivity and every injected SplashView then share that one manager.
     */
    private ellevex.android.manager.upgrade.UpgradeManager getUpgradeManager() {

        Object obj = this.upgradeManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.upgradeManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createUpgradeManager();
                    DoubleCheck.reentrantCheck(this.upgradeManager, obj);
                    this.upgradeManager = obj;
                }
            }
        }
        return (ellevex.android.manager.upgrade.UpgradeManager) obj;
    }

    /**
     * Wraps a new CryptoManager in the serializer from DataRepositoryProvider; getDataStore is the
     * only caller.
     */
    private ellevex.android.data.BiometricPreferencesSerializer createAppDataSerializer() {

        return ellevex.android.di.DataRepositoryProvider.provide(createCryptoManager());
    }

    /**
     * Its first argument creates a DownloadTask, which in turn creates an InstallTask, so both
     * tasks belong to this one manager instance.
     */
    private UpgradeManagerImpl createUpgradeManager() {

        return new UpgradeManagerImpl(createUpgradeCheckTask(), getPreferences(), getCrashlyticsManager(), getGson(), getTrackingManager());
    }

    /**
     * Caches the biometric AuthManager. MainActivity, MainViewModel and FingerprintPresenter all
     * see the same one, so state it keeps is shared across them.
     */
    private ellevex.android.manager.biometric.AuthManager getAccountManager() {

        Object obj = this.accountManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.accountManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createAccountManager();
                    DoubleCheck.reentrantCheck(this.accountManager, obj);
                    this.accountManager = obj;
                }
            }
        }
        return (ellevex.android.manager.biometric.AuthManager) obj;
    }

    /**
     * The first build can run the whole encrypted storage chain: data repository, data store,
     * serializer, crypto manager and cipher factory. It also builds the settings repository, crash
     * reporter, JS bridge and AppSettings, all under this getter's lock.
     */
    private ellevex.android.manager.biometric.BiometricReThinkPreferencesManagerImpl createAccountManager() {

        return new ellevex.android.manager.biometric.BiometricReThinkPreferencesManagerImpl(getDataRepository(), getSettingsRepository(), getCrashlyticsManager(), getReThinkJsEmitter(), getServiceProvider());
    }

    /**
     * Caches the proto-backed BiometricDataStore; createAccountManager is its only consumer.
     */
    private ellevex.android.data.BiometricDataStore getDataRepository() {

        Object obj = this.dataRepository;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.dataRepository;
                if (obj instanceof MemoizedSentinel) {
                    obj = createDataRepository();
                    DoubleCheck.reentrantCheck(this.dataRepository, obj);
                    this.dataRepository = obj;
                }
            }
        }
        return (ellevex.android.data.BiometricDataStore) obj;
    }

    /**
     * Pairs the cached LoginSettings DataStore with the application context; called only from
     * getDataRepository.
     */
    private ellevex.android.data.BiometricReThinkProtoDataStoreImpl createDataRepository() {

        return new ellevex.android.data.BiometricReThinkProtoDataStoreImpl(getDataStore(), ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * The constructor is private, so this is the only way to start a component. The returned
     * Builder needs an ApplicationContextModule before build.
     */
    public static Builder builder() {

        return new Builder();
    }

    /**
     * Holds a ConsoleTracker with no dependencies; only TrackingManager receives it.
     */
    private ellevex.android.tracking.ConsoleTracker getTrackingEventSender() {

        Object obj = this.trackingEventSender;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.trackingEventSender;
                if (obj instanceof MemoizedSentinel) {
                    obj = new ellevex.android.tracking.ConsoleTracker();
                    DoubleCheck.reentrantCheck(this.trackingEventSender, obj);
                    this.trackingEventSender = obj;
                }
            }
        }
        return (ellevex.android.tracking.ConsoleTracker) obj;
    }

    /**
     * Caches whatever CookieManagerProvider returns, so MainViewModel, MainActivity,
     * AppWebViewClient and DebugPanelHandler all act on one CookieManager reference.
     */
    private CookieManager getCookieManager() {

        Object obj = this.cookieManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.cookieManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.CookieManagerProvider.provide();
                    DoubleCheck.reentrantCheck(this.cookieManager, obj);
                    this.cookieManager = obj;
                }
            }
        }
        return (CookieManager) obj;
    }

    /**
     * The first build also triggers getSystemServices through createCrashlyticsManager. Most other
     * first builds end up here, so this lock is the one most often taken while others are already
     * held.
     */
    private ellevex.android.manager.crashlytics.CrashReporter getCrashlyticsManager() {

        Object obj = this.crashlyticsManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.crashlyticsManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createCrashlyticsManager();
                    DoubleCheck.reentrantCheck(this.crashlyticsManager, obj);
                    this.crashlyticsManager = obj;
                }
            }
        }
        return (ellevex.android.manager.crashlytics.CrashReporter) obj;
    }

    /**
     * Only getCrashlyticsManager calls this, so a single CrashlyticsManagerImpl exists per
     * component.
     */
    private CrashlyticsManagerImpl createCrashlyticsManager() {

        return new CrashlyticsManagerImpl(getSystemServices());
    }

    /**
     * Builds a new CryptoManager around a new cipher factory on each call.
     */
    private ellevex.android.security.CryptoManager createCryptoManager() {

        return new ellevex.android.security.CryptoManager(createCryptoProvider());
    }

    /**
     * Caches the CustomerCardPresenter under its CustomerCardScreen type. MainActivity and
     * DebugPanelHandler receive the same presenter.
     */
    private ellevex.android.customerCard.CustomerCardScreen getCustomerCardManager() {

        Object obj = this.customerCardManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.customerCardManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createCustomerCardManager();
                    DoubleCheck.reentrantCheck(this.customerCardManager, obj);
                    this.customerCardManager = obj;
                }
            }
        }
        return (ellevex.android.customerCard.CustomerCardScreen) obj;
    }

    private ellevex.android.customerCard.CustomerCardPresenter createCustomerCardManager() {

        return new ellevex.android.customerCard.CustomerCardPresenter(getPreferences(), getTrackingManager(), getReThinkPreferencesManager(), getApiService());
    }

    /**
     * Only one DataStore may exist per component because it is cached. Its serializer and crypto
     * chain are built inside this lock on the first call.
     */
    private androidx.datastore.core.DataStore<ellevex.android.data.LoginSettings> getDataStore() {

        Object obj = this.dataStore;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.dataStore;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.DataStoreProvider.provide(createAppDataSerializer(), ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.dataStore, obj);
                    this.dataStore = obj;
                }
            }
        }
        // The field is typed Object, so the raw cast here drops the LoginSettings type argument,
        // which the declared return type then restores without any runtime check.
        return (androidx.datastore.core.DataStore) obj;
    }

    /**
     * Caches the NetworkUtilsProvider result; it feeds AppSettings, the splash manager, the
     * customer card presenter, the token manager, the web view client, MainViewModel, MainActivity
     * and the splash loader service.
     */
    private PreferenceStore getApiService() {

        Object obj = this.apiService;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.apiService;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.NetworkUtilsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.apiService, obj);
                    this.apiService = obj;
                }
            }
        }
        return (PreferenceStore) obj;
    }

    /**
     * A new DownloadTask per call, wrapping a new InstallTask; createUpgradeManager is its only
     * caller.
     */
    private ellevex.android.tasks.DownloadTask createUpgradeCheckTask() {

        return new ellevex.android.tasks.DownloadTask(createVersionFetchTask(), getCrashlyticsManager(), getTrackingManager());
    }

    /**
     * The cached emarsys manager is shared by the application (as session listener), the token
     * manager, MainViewModel and MainActivity.
     */
    private ellevex.android.manager.emarsys.EmarsysManager getEmarsysManager() {

        Object obj = this.emarsysManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.emarsysManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createEmarsysManager();
                    DoubleCheck.reentrantCheck(this.emarsysManager, obj);
                    this.emarsysManager = obj;
                }
            }
        }
        return (ellevex.android.manager.emarsys.EmarsysManager) obj;
    }

    /**
     * Its first argument builds or reuses the preferences manager, and with it the settings
     * repository and crash reporter.
     */
    private EmarsysManagerImpl createEmarsysManager() {

        return new EmarsysManagerImpl(getReThinkPreferencesManager(), getCrashlyticsManager(), ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * Caches the PreferencesUtilsProvider result; AppSettings is its only consumer.
     */
    private PreferenceStore getConverter() {

        Object obj = this.converter;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.converter;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.PreferencesUtilsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.converter, obj);
                    this.converter = obj;
                }
            }
        }
        return (PreferenceStore) obj;
    }

    /**
     * Not cached here. createSystemServices and getSystemTrackingManager each invoke the provider,
     * so whether they share one FirebaseAnalytics is up to the provider.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {

        return ellevex.android.systemservices.di.FirebaseAnalyticsProvider.provideFirebaseAnalytics(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * Cached result of a provider that takes no context; systemServices is its only consumer.
     */
    private FirebaseMessaging getFirebaseMessaging() {

        Object obj = this.firebaseMessaging;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.firebaseMessaging;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.systemservices.di.FirebaseMessagingProvider.provideFirebaseMessaging();
                    DoubleCheck.reentrantCheck(this.firebaseMessaging, obj);
                    this.firebaseMessaging = obj;
                }
            }
        }
        return (FirebaseMessaging) obj;
    }

    /**
     * Caches the AppUtilsProvider result; AppSettings and MainActivity.okHttpClient both receive
     * it.
     */
    private PreferenceStore getOkHttpClient() {

        Object obj = this.okHttpClient;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.okHttpClient;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.AppUtilsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.okHttpClient, obj);
                    this.okHttpClient = obj;
                }
            }
        }
        return (PreferenceStore) obj;
    }

    /**
     * Cached FirebaseRemoteConfig from a context-free provider; systemServices is its only
     * consumer.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig getRemoteConfig() {

        Object obj = this.remoteConfig;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.remoteConfig;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.systemservices.di.RemoteConfigProvider.provideRemoteConfig();
                    DoubleCheck.reentrantCheck(this.remoteConfig, obj);
                    this.remoteConfig = obj;
                }
            }
        }
        return (com.google.firebase.remoteconfig.FirebaseRemoteConfig) obj;
    }

    /**
     * Caches the FirebaseTracker; all three integration objects in each view-model component
     * receive this one tracker.
     */
    private ellevex.android.systemservices.tracking.FirebaseTracker getSystemTrackingManager() {

        Object obj = this.systemTrackingManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.systemTrackingManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = new ellevex.android.systemservices.tracking.FirebaseTracker(getFirebaseAnalytics());
                    DoubleCheck.reentrantCheck(this.systemTrackingManager, obj);
                    this.systemTrackingManager = obj;
                }
            }
        }
        return (ellevex.android.systemservices.tracking.FirebaseTracker) obj;
    }

    /**
     * Caches the Play rating manager, built on the crash reporter and the application context;
     * only MainActivity uses it.
     */
    private ellevex.android.manager.rating.RatingManager getRatingManager() {

        Object obj = this.ratingManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.ratingManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createRatingManager();
                    DoubleCheck.reentrantCheck(this.ratingManager, obj);
                    this.ratingManager = obj;
                }
            }
        }
        return (ellevex.android.manager.rating.RatingManager) obj;
    }

    private GooglePlayRatingManagerImpl createRatingManager() {

        return new GooglePlayRatingManagerImpl(getCrashlyticsManager(), ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * Caches the IdNowAutoManager; its first build may also build AppSettings and the five stores
     * it holds.
     */
    private ellevex.android.manager.idnowauto.IdNowAutoManager getIdNowAutoManager() {

        Object obj = this.idNowAutoManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.idNowAutoManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createIdNowAutoManager();
                    DoubleCheck.reentrantCheck(this.idNowAutoManager, obj);
                    this.idNowAutoManager = obj;
                }
            }
        }
        return (ellevex.android.manager.idnowauto.IdNowAutoManager) obj;
    }

    private IdNowAutoManagerImpl createIdNowAutoManager() {

        return new IdNowAutoManagerImpl(getServiceProvider());
    }

    /**
     * Holds an IdNowVideoManagerImpl with no dependencies; MainActivity and DebugPanelHandler
     * share it.
     */
    private ellevex.android.manager.idnowvideo.IdNowVideoManager getIdNowVideoManager() {

        Object obj = this.idNowVideoManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.idNowVideoManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = new IdNowVideoManagerImpl();
                    DoubleCheck.reentrantCheck(this.idNowVideoManager, obj);
                    this.idNowVideoManager = obj;
                }
            }
        }
        return (ellevex.android.manager.idnowvideo.IdNowVideoManager) obj;
    }

    /**
     * Sets the receiver's tracker to the cached TrackingManager and returns the same receiver it
     * was given.
     */
    private ChooserReceiver injectChooserReceiver(ChooserReceiver chooserReceiver) {

        ellevex.android.receiver.ChooserReceiverFieldInjector.injectTracker(chooserReceiver, getTrackingManager());
        return chooserReceiver;
    }

    /**
     * Each call gives the application a new lifecycle observer. The session listener set alongside
     * it is the cached emarsys manager, not a new one.
     */
    private ElleVexApplication injectElleVexApplication(ElleVexApplication application) {

        AppInjectorFields.setAppLifecycleObserver(application, createAppLifecycleObserver());
        AppInjectorFields.setSessionListener(application, getEmarsysManager());
        return application;
    }

    /**
     * Builds a new InstallTask on the cached storage PreferenceStore and TrackingManager;
     * createUpgradeCheckTask is its only caller.
     */
    private ellevex.android.tasks.InstallTask createVersionFetchTask() {

        return new ellevex.android.tasks.InstallTask(getGson(), getTrackingManager());
    }

    /**
     * Caches an ImageStorage built on the crash reporter; MainActivity.appRater is its only
     * consumer.
     */
    private ellevex.android.utils.ImageStorage getAppRater() {

        Object obj = this.appRater;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.appRater;
                if (obj instanceof MemoizedSentinel) {
                    obj = new ellevex.android.utils.ImageStorage(getCrashlyticsManager());
                    DoubleCheck.reentrantCheck(this.appRater, obj);
                    this.appRater = obj;
                }
            }
        }
        return (ellevex.android.utils.ImageStorage) obj;
    }

    /**
     * Uncached: the token manager gets one PushNotificationHandler, and each MainViewModel built
     * by createMainViewModel gets another of its own.
     */
    private ellevex.android.service.PushNotificationHandler createSyncService() {

        return new ellevex.android.service.PushNotificationHandler(getCrashlyticsManager(), getTrackingManager(), ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * Caches the DeviceUtilsProvider result; AppSettings is its only consumer.
     */
    private PreferenceStore getClient() {

        Object obj = this.client;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.client;
                if (obj instanceof MemoizedSentinel) {
                    obj = ellevex.android.di.DeviceUtilsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
                    DoubleCheck.reentrantCheck(this.client, obj);
                    this.client = obj;
                }
            }
        }
        return (PreferenceStore) obj;
    }

    /**
     * Caches the ReThinkDataStore; its build needs only the application context, so it takes no
     * other lock.
     */
    private ellevex.android.data.ReThinkDataStore getSettingsRepository() {

        Object obj = this.settingsRepository;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.settingsRepository;
                if (obj instanceof MemoizedSentinel) {
                    obj = createSettingsRepository();
                    DoubleCheck.reentrantCheck(this.settingsRepository, obj);
                    this.settingsRepository = obj;
                }
            }
        }
        return (ellevex.android.data.ReThinkDataStore) obj;
    }

    private ellevex.android.data.ReThinkDataStoreImpl createSettingsRepository() {

        return new ellevex.android.data.ReThinkDataStoreImpl(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * Caches the ReThinkJsBridge shared by AppLifecycleObserver, the account manager,
     * FingerprintPresenter, MainViewModel and MainActivity.
     */
    private ellevex.android.manager.rethink.ReThinkJsBridge getReThinkJsEmitter() {

        Object obj = this.reThinkJsEmitter;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.reThinkJsEmitter;
                if (obj instanceof MemoizedSentinel) {
                    obj = createReThinkJsEmitter();
                    DoubleCheck.reentrantCheck(this.reThinkJsEmitter, obj);
                    this.reThinkJsEmitter = obj;
                }
            }
        }
        return (ellevex.android.manager.rethink.ReThinkJsBridge) obj;
    }

    /**
     * Only getReThinkJsEmitter calls this, so one ReThinkJSEmitterImpl exists per component.
     */
    private ReThinkJSEmitterImpl createReThinkJsEmitter() {

        return new ReThinkJSEmitterImpl(ApplicationContextModule_ProvideContextFactory.provideContext(this.contextModule));
    }

    /**
     * Caches the SettingsStore shared by the emarsys manager, the customer card presenter, the
     * messaging service, the fingerprint presenter, MainViewModel and MainActivity.
     */
    private ellevex.android.core.manager.SettingsStore getReThinkPreferencesManager() {

        Object obj = this.reThinkPreferencesManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.reThinkPreferencesManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createReThinkPreferencesManager();
                    DoubleCheck.reentrantCheck(this.reThinkPreferencesManager, obj);
                    this.reThinkPreferencesManager = obj;
                }
            }
        }
        return (ellevex.android.core.manager.SettingsStore) obj;
    }

    /**
     * Builds on the cached settings repository and crash reporter; only
     * getReThinkPreferencesManager calls it.
     */
    private ReThinkPreferencesManagerImpl createReThinkPreferencesManager() {

        return new ReThinkPreferencesManagerImpl(getSettingsRepository(), getCrashlyticsManager());
    }

    /**
     * The first build may construct up to six other bindings while holding this lock, each through
     * its own getter. Whichever of them already exist are reused.
     */
    private AppSettings getServiceProvider() {

        Object obj = this.serviceProvider;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.serviceProvider;
                if (obj instanceof MemoizedSentinel) {
                    obj = new AppSettings(getApiService(), getOkHttpClient(), getConverter(), getClient(), getPreferencesProvider(), getPreferences());
                    DoubleCheck.reentrantCheck(this.serviceProvider, obj);
                    this.serviceProvider = obj;
                }
            }
        }
        return (AppSettings) obj;
    }

    /**
     * Caches the SplashScreenManager; MainViewModel, MainActivity and the splash loader service
     * share it.
     */
    private ellevex.android.manager.splash.SplashScreenManager getSplashScreenManager() {

        Object obj = this.splashScreenManager;
        if (obj instanceof MemoizedSentinel) {
            synchronized (obj) {
                obj = this.splashScreenManager;
                if (obj instanceof MemoizedSentinel) {
                    obj = createSplashScreenManager();
                    DoubleCheck.reentrantCheck(this.splashScreenManager, obj);
                    this.splashScreenManager = obj;
                }
            }
        }
        return (ellevex.android.manager.splash.SplashScreenManager) obj;
    }

    /**
     * Returns a new builder each time; the service component it builds has no state of its own, so
     * every binding it injects comes from this root.
     */
    @Override
    public ellevex.android.app.ServiceComponentBuilder serviceComponentBuilder() {

        return new ServiceComponentBuilderImpl();
    }

    /**
     * Entry point for the application object; it only delegates to the private injector.
     */
    @Override
    public void injectApplication(ElleVexApplication elleVexApplication) {

        injectElleVexApplication(elleVexApplication);
    }

    @Override
    public void inject(ChooserReceiver chooserReceiver) {

        injectChooserReceiver(chooserReceiver);
    }

    /**
     * Each builder yields a new retained component with its own lifecycle object, while still
     * sharing every root binding.
     */
    @Override
    public ellevex.android.app.ActivityRetainedComponentBuilder retainedComponentBuilder() {

        return new ActivityRetainedComponentBuilderImpl();
    }

    /**
     * Private so only Builder can create a component, after checking that the module was set.
     */
    private ElleVexAppComponent(ApplicationContextModule contextModuleParam) {

        this.contextModule = contextModuleParam;
    }

    /**
     * Holds no bindings of its own; each injector reads the enclosing root component through
     * ElleVexAppComponent.this, so services share the app-wide objects.
     */
    private final class ServiceComponentImpl extends ServiceComponentBase {

        /**
         * Sets five fields on the splash loader service, all from root bindings; it returns the
         * same service object it was given.
         */
        private SplashScreensLoaderService injectSplashScreensLoaderService(SplashScreensLoaderService splashScreensLoaderService) {

            ellevex.android.service.SplashScreensLoaderServiceFieldInjector.setAppUtils(splashScreensLoaderService, ElleVexAppComponent.this.getApiService());
            ellevex.android.service.SplashScreensLoaderServiceFieldInjector.setPushManager(splashScreensLoaderService, ElleVexAppComponent.this.getSplashScreenManager());
            ellevex.android.service.SplashScreensLoaderServiceFieldInjector.setTracker(splashScreensLoaderService, ElleVexAppComponent.this.getTrackingManager());
            ellevex.android.service.SplashScreensLoaderServiceFieldInjector.setConfigManager(splashScreensLoaderService, ElleVexAppComponent.this.getCrashlyticsManager());
            ellevex.android.service.SplashScreensLoaderServiceFieldInjector.setIntegrationsHub(splashScreensLoaderService, ElleVexAppComponent.this.getSystemServices());
            return splashScreensLoaderService;
        }

        /**
         * Gives the messaging service the same FirebaseMessageListener MainActivity receives, plus
         * the shared integrations hub and settings store.
         */
        private TipicoFirebaseMessagingService injectMessagingService(TipicoFirebaseMessagingService tipicoFirebaseMessagingService) {

            ellevex.android.systemservices.firebase.FirebaseMessagingServiceFieldInjector.setFirebaseHelper(tipicoFirebaseMessagingService, ElleVexAppComponent.this.getFirebaseHelper());
            ellevex.android.systemservices.firebase.FirebaseMessagingServiceFieldInjector.setIntegrationsHub(tipicoFirebaseMessagingService, ElleVexAppComponent.this.getSystemServices());
            ellevex.android.systemservices.firebase.FirebaseMessagingServiceFieldInjector.setSessionController(tipicoFirebaseMessagingService, ElleVexAppComponent.this.getReThinkPreferencesManager());
            return tipicoFirebaseMessagingService;
        }

        @Override
        public void inject(SplashScreensLoaderService splashScreensLoaderService) {

            injectSplashScreensLoaderService(splashScreensLoaderService);
        }

        @Override
        public void inject(TipicoFirebaseMessagingService tipicoFirebaseMessagingService) {

            injectMessagingService(tipicoFirebaseMessagingService);
        }

        private ServiceComponentImpl(Service service) {

        }
    }

    /**
     * Collects the Service a service component is built for; service must be called before build.
     */
    private final class ServiceComponentBuilderImpl implements ellevex.android.app.ServiceComponentBuilder {

        private Service service;

        @Override
        public ellevex.android.app.ServiceComponentBuilder service(Service service2) {

            setService(service2);
            return this;
        }

        /**
         * Fails with Dagger's IllegalStateException if setService was never called.
         */
        @Override
        public ServiceComponentBase build() {

            Preconditions.checkBuilderRequirement(this.service, Service.class);
            return new ServiceComponentImpl(this.service);
        }

        /**
         * Rejects null at once with a NullPointerException, so build can only fail for a missing
         * value, never for a null one.
         */
        public ServiceComponentBuilderImpl setService(Service service2) {

            Preconditions.checkNotNull(service2);
            this.service = (Service)service2;
            return this;
        }
    }

    /**
     * One instance per retained-component build; its only cached state is the retained lifecycle
     * object, and it makes the activity-level builders.
     */
    private final class ActivityRetainedComponentImpl extends FragmentComponentBase {

        private volatile Object activityRetainedManager = new MemoizedSentinel();

        /**
         * Built lazily by the same sentinel pattern as the root. The result stays typed Object,
         * and only getActivityRetainedLifecycle casts it.
         */
        private Object getActivityRetainedManager() {

            Object obj = this.activityRetainedManager;
            if (obj instanceof MemoizedSentinel) {
                synchronized (obj) {
                    obj = this.activityRetainedManager;
                    if (obj instanceof MemoizedSentinel) {
                        obj = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
                        DoubleCheck.reentrantCheck(this.activityRetainedManager, obj);
                        this.activityRetainedManager = obj;
                    }
                }
            }
            return obj;
        }

        /**
         * Returns the same lifecycle object for the life of this retained component, created on
         * the first request.
         */
        @Override
        public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {

            return (dagger.hilt.android.ActivityRetainedLifecycle)getActivityRetainedManager();
        }

        /**
         * Each activity built from here gets its own ActivityComponentImpl, and with it its own
         * cached fingerprint presenter, unlock receiver and debug panel handler.
         */
        @Override
        public ellevex.android.app.ActivityComponentBuilder activityComponentBuilder() {

            return new ActivityComponentBuilderImpl();
        }

        /**
         * One instance per SavedStateHandle passed to its builder. Its three integration objects
         * are cached per instance, while every other dependency comes from the root.
         */
        private final class ViewModelComponentImpl extends LifecycleComponentBase {

            /**
             * Starts null rather than as a sentinel and is filled without a lock. Two threads may
             * each create a SwitchingProvider, and either one works the same since it holds only
             * its id.
             */
            private volatile Provider<MainViewModel> mainViewModelProvider;

            private volatile Provider<TutorialWizardViewModel> tutorialWizardViewModelProvider;

            /**
             * integrationF, integrationD and integrationA back getTrackingLogger, getTracker and
             * getEventIntegration respectively, each cached for the life of this view-model
             * component.
             */
            private volatile Object integrationF = new MemoizedSentinel();

            private volatile Object integrationD = new MemoizedSentinel();

            private volatile Object integrationA = new MemoizedSentinel();

            /**
             * Passed unchanged into every view model created here; both MainViewModel and
             * TutorialWizardViewModel read this one handle.
             */
            private final SavedStateHandle savedStateHandle;

            /**
             * Builds an AppIntegrations from the same five kinds of input as the other two
             * integrations. The RemoteConfig comes fresh from getIntegration, so it is not shared
             * with them.
             */
            private ellevex.android.integrations.AppIntegrations getEventIntegration() {

                Object obj = this.integrationA;
                if (obj instanceof MemoizedSentinel) {
                    synchronized (obj) {
                        obj = this.integrationA;
                        if (obj instanceof MemoizedSentinel) {
                            obj = new ellevex.android.integrations.AppIntegrations(ElleVexAppComponent.this.getSystemTrackingManager(), ElleVexAppComponent.this.getSystemServices(), ElleVexAppComponent.this.getTrackingManager(), getIntegration(), ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
                            DoubleCheck.reentrantCheck(this.integrationA, obj);
                            this.integrationA = obj;
                        }
                    }
                }
                return (ellevex.android.integrations.AppIntegrations) obj;
            }

            /**
             * Same construction as the other integrations but of type FirebaseIntegration, cached
             * in integrationD.
             */
            private ellevex.android.integrations.FirebaseIntegration getTracker() {

                Object obj = this.integrationD;
                if (obj instanceof MemoizedSentinel) {
                    synchronized (obj) {
                        obj = this.integrationD;
                        if (obj instanceof MemoizedSentinel) {
                            obj = new ellevex.android.integrations.FirebaseIntegration(ElleVexAppComponent.this.getSystemTrackingManager(), ElleVexAppComponent.this.getSystemServices(), ElleVexAppComponent.this.getTrackingManager(), getIntegration(), ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
                            DoubleCheck.reentrantCheck(this.integrationD, obj);
                            this.integrationD = obj;
                        }
                    }
                }
                return (ellevex.android.integrations.FirebaseIntegration) obj;
            }

            /**
             * Not cached despite its name: each call makes a new RemoteConfig, so the three
             * integrations each get their own, separate from the one MainActivity receives.
             */
            private ellevex.android.core.utils.RemoteConfig getIntegration() {

                return new ellevex.android.core.utils.RemoteConfig(ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
            }

            /**
             * Inside this class, unqualified calls to getTrackingLogger resolve to this method,
             * which returns a PlayServicesIntegration, and not to the root's AppCenterTracker
             * getter.
             */
            private ellevex.android.integrations.PlayServicesIntegration getTrackingLogger() {

                Object obj = this.integrationF;
                if (obj instanceof MemoizedSentinel) {
                    synchronized (obj) {
                        obj = this.integrationF;
                        if (obj instanceof MemoizedSentinel) {
                            obj = new ellevex.android.integrations.PlayServicesIntegration(ElleVexAppComponent.this.getSystemTrackingManager(), ElleVexAppComponent.this.getSystemServices(), ElleVexAppComponent.this.getTrackingManager(), getIntegration(), ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
                            DoubleCheck.reentrantCheck(this.integrationF, obj);
                            this.integrationF = obj;
                        }
                    }
                }
                return (ellevex.android.integrations.PlayServicesIntegration) obj;
            }

            /**
             * Called only through SwitchingProvider id 0, so each get() gives a new MainViewModel.
             * The three integrations are reused within this component, and root bindings are
             * shared app-wide. createSyncService, however, gives each view model its own
             * PushNotificationHandler.
             */
            private MainViewModel createMainViewModel() {

                // getTrackingLogger and getTracker here are this class's own methods, giving the
                // PlayServicesIntegration and FirebaseIntegration, in that order, ahead of the
                // AppIntegrations.
                return new MainViewModel(getTrackingLogger(), getTracker(), getEventIntegration(), ElleVexAppComponent.this.getSplashScreenManager(), ElleVexAppComponent.this.getServiceProvider(), ElleVexAppComponent.this.getApiService(), ElleVexAppComponent.this.createSyncService(), ElleVexAppComponent.this.getCrashlyticsManager(),
                        ElleVexAppComponent.this.getTrackingManager(), ElleVexAppComponent.this.getCookieManager(), ElleVexAppComponent.this.getReThinkJsEmitter(), ElleVexAppComponent.this.getAccountManager(), ElleVexAppComponent.this.getReThinkPreferencesManager(), ElleVexAppComponent.this.getEmarsysManager(),
                        ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule), this.savedStateHandle);
            }

            /**
             * Returns one provider per component after the first call; id 0 must stay paired with
             * createMainViewModel in SwitchingProvider.get.
             */
            private Provider<MainViewModel> getMainViewModelProvider() {

                Provider<MainViewModel> provider = this.mainViewModelProvider;
                if (provider == null) {
                    provider = new SwitchingProvider<>(0);
                    this.mainViewModelProvider = provider;
                }
                return provider;
            }

            private TutorialWizardViewModel createTutorialWizardViewModel() {

                return new TutorialWizardViewModel(this.savedStateHandle);
            }

            /**
             * Same lazy setup as the main provider, using id 1, which SwitchingProvider maps to
             * createTutorialWizardViewModel.
             */
            private Provider<TutorialWizardViewModel> getTutorialWizardViewModelProvider() {

                Provider<TutorialWizardViewModel> provider = this.tutorialWizardViewModelProvider;
                if (provider == null) {
                    provider = new SwitchingProvider<>(1);
                    this.tutorialWizardViewModelProvider = provider;
                }
                return provider;
            }

            /**
             * Builds a new immutable map on each call, but the providers in it are the cached
             * ones. Its keys must equal the class names from getInjectedClassNames, or a requested
             * view model would find no entry.
             */
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public Map<String, Provider<ViewModel>> getHiltViewModelMap() {

                // The raw Provider casts let typed providers sit in a map of Provider of
                // ViewModel; generics are erased, so nothing is checked at runtime.
                return ImmutableMap.<String, Provider<ViewModel>>of("ellevex.android.activities.MainViewModel", (Provider) getMainViewModelProvider(),
                        "ellevex.android.views.tutorialWizard.TutorialWizardViewModel", (Provider) getTutorialWizardViewModelProvider());
            }

            /**
             * The handle comes from ViewModelComponentBuilderImpl.build, which has already
             * rejected a missing value.
             */
            private ViewModelComponentImpl(SavedStateHandle savedStateHandleParam) {

                this.savedStateHandle = savedStateHandleParam;
            }

            // Creates the view model selected by id on each get().
            private final class SwitchingProvider<T> implements Provider<T> {

                /**
                 * 0 selects MainViewModel and 1 selects TutorialWizardViewModel; these must match
                 * the ids passed at the two lazy provider getters.
                 */
                private final int id;

                SwitchingProvider(int i) {

                    this.id = i;
                }

                /**
                 * The cast to T is unchecked because of erasure. A provider whose id and type
                 * argument disagreed would fail only where its result is used.
                 */
                @SuppressWarnings("unchecked")
                @Override
                public T get() {

                    int i = this.id;
                    if (i == 0) {
                        return (T) ViewModelComponentImpl.this.createMainViewModel();
                    } else if (i == 1) {
                        return (T) ViewModelComponentImpl.this.createTutorialWizardViewModel();
                    }
                    // Any other id raises an AssertionError whose message is the id, for example
                    // "2".
                    throw new AssertionError(id);
                }
            }
        }

        /**
         * Collects the SavedStateHandle for one view-model component; a new builder is passed each
         * time the factory is fetched.
         */
        private final class ViewModelComponentBuilderImpl implements ellevex.android.app.ViewModelComponentBuilder {

            private SavedStateHandle savedStateHandle;

            @Override
            public ellevex.android.app.ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle2) {

                setSavedStateHandle(savedStateHandle2);
                return this;
            }

            /**
             * Throws if savedStateHandle was never given, so a view-model component never holds a
             * null handle.
             */
            @Override
            public LifecycleComponentBase build() {

                Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
                return new ViewModelComponentImpl(this.savedStateHandle);
            }

            public ViewModelComponentBuilderImpl setSavedStateHandle(SavedStateHandle savedStateHandle2) {

                Preconditions.checkNotNull(savedStateHandle2);
                this.savedStateHandle = (SavedStateHandle)savedStateHandle2;
                return this;
            }
        }

        /**
         * Lives as long as its activity. The fingerprint presenter, unlock receiver and debug
         * panel handler are cached here, while the other helpers are rebuilt on each injection.
         */
        private final class ActivityComponentImpl extends ActivityComponentBase {

            /**
             * fingerprintManager, phoneUnlockedReceiver and activityHelper follow the root's
             * sentinel pattern but are scoped to this activity component.
             */
            private volatile Object fingerprintManager = new MemoizedSentinel();

            private volatile Object phoneUnlockedReceiver = new MemoizedSentinel();

            private volatile Object activityHelper = new MemoizedSentinel();

            /**
             * New per injection; it pairs the shared TrackingManager with the root's cached
             * AppCenterTracker.
             */
            private ellevex.android.integrations.AppCenterIntegration createIntegrationHelper() {

                return new ellevex.android.integrations.AppCenterIntegration(ElleVexAppComponent.this.getTrackingManager(), ElleVexAppComponent.this.getTrackingLogger());
            }

            /**
             * Builds a RemoteConfig separate from the ones in each view-model component;
             * MainActivity.remoteConfig receives it.
             */
            private ellevex.android.core.utils.RemoteConfig createCoreUtilsHelper() {

                return new ellevex.android.core.utils.RemoteConfig(ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
            }

            /**
             * Builds the DebugPanelHandler once per activity component from six root bindings, so
             * its first call may build the customer card presenter and both IdNow managers.
             */
            private ellevex.android.activities.DebugPanelHandler getActivityHelper() {

                Object obj = this.activityHelper;
                if (obj instanceof MemoizedSentinel) {
                    synchronized (obj) {
                        obj = this.activityHelper;
                        if (obj instanceof MemoizedSentinel) {
                            obj = new ellevex.android.activities.DebugPanelHandler(ElleVexAppComponent.this.getPreferences(), ElleVexAppComponent.this.getCustomerCardManager(), ElleVexAppComponent.this.getCrashlyticsManager(), ElleVexAppComponent.this.getCookieManager(), ElleVexAppComponent.this.getIdNowVideoManager(), ElleVexAppComponent.this.getIdNowAutoManager());
                            DoubleCheck.reentrantCheck(this.activityHelper, obj);
                            this.activityHelper = obj;
                        }
                    }
                }
                return (ellevex.android.activities.DebugPanelHandler) obj;
            }

            /**
             * A new AndroidUtils for each MainActivity injection, built on the shared AppState,
             * crash reporter and TrackingManager.
             */
            private ellevex.android.utils.AndroidUtils createAppHelper() {

                return new ellevex.android.utils.AndroidUtils(ElleVexAppComponent.this.getPreferences(), ElleVexAppComponent.this.getCrashlyticsManager(), ElleVexAppComponent.this.getTrackingManager(), ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
            }

            /**
             * A new FileChoosingWebChromeClient per injection, holding the shared crash reporter.
             */
            private ellevex.android.utils.FileChoosingWebChromeClient createUpdateHelper() {

                return new ellevex.android.utils.FileChoosingWebChromeClient(ElleVexAppComponent.this.getCrashlyticsManager());
            }

            /**
             * Cached per activity so that MainActivity.fingerprintPresenter and the presenter
             * inside PhoneUnlockedReceiver are the same object.
             */
            private ellevex.android.fingerprint.FingerprintPresenter getFingerprintManager() {

                Object obj = this.fingerprintManager;
                if (obj instanceof MemoizedSentinel) {
                    synchronized (obj) {
                        obj = this.fingerprintManager;
                        if (obj instanceof MemoizedSentinel) {
                            obj = new ellevex.android.fingerprint.FingerprintPresenter(ElleVexAppComponent.this.getPreferences(), ElleVexAppComponent.this.getServiceProvider(), ElleVexAppComponent.this.getAccountManager(), ElleVexAppComponent.this.getCrashlyticsManager(), ElleVexAppComponent.this.getReThinkPreferencesManager(), ElleVexAppComponent.this.getReThinkJsEmitter(), ApplicationContextModule_ProvideContextFactory.provideContext(ElleVexAppComponent.this.contextModule));
                            DoubleCheck.reentrantCheck(this.fingerprintManager, obj);
                            this.fingerprintManager = obj;
                        }
                    }
                }
                return (ellevex.android.fingerprint.FingerprintPresenter) obj;
            }

            /**
             * Assigns fields directly, so MainActivity, in another package, must keep them public.
             * The assignments run in order, and the first call for a fresh component can build
             * much of the root graph, including the encrypted data store via the account manager.
             */
            private MainActivity injectMainActivity(MainActivity mainActivity) {

                mainActivity.appSettings = ElleVexAppComponent.this.getServiceProvider();
                mainActivity.webViewClient = createActivityRouter();
                mainActivity.webChromeClient = createUpdateHelper();
                // Requested before getPhoneUnlockedReceiver, so by the time the receiver is built,
                // the presenter it wraps already exists and is reused.
                mainActivity.fingerprintPresenter = getFingerprintManager();
                mainActivity.phoneUnlockedReceiver = getPhoneUnlockedReceiver();
                mainActivity.crashlyticsManager = ElleVexAppComponent.this.getCrashlyticsManager();
                mainActivity.trackingManager = ElleVexAppComponent.this.getTrackingManager();
                mainActivity.appCenterIntegration = createIntegrationHelper();
                mainActivity.customerCardManager = ElleVexAppComponent.this.getCustomerCardManager();
                mainActivity.cookieManager = ElleVexAppComponent.this.getCookieManager();
                mainActivity.upgradeManager = ElleVexAppComponent.this.getUpgradeManager();
                mainActivity.splashScreenManager = ElleVexAppComponent.this.getSplashScreenManager();
                mainActivity.idNowVideoManager = ElleVexAppComponent.this.getIdNowVideoManager();
                mainActivity.idNowAutoManager = ElleVexAppComponent.this.getIdNowAutoManager();
                mainActivity.ratingManager = ElleVexAppComponent.this.getRatingManager();
                mainActivity.apiService = ElleVexAppComponent.this.getApiService();
                mainActivity.okHttpClient = ElleVexAppComponent.this.getOkHttpClient();
                mainActivity.preferences = ElleVexAppComponent.this.getPreferences();
                mainActivity.integration = ElleVexAppComponent.this.getSystemServices();
                mainActivity.appRater = ElleVexAppComponent.this.getAppRater();
                mainActivity.androidUtils = createAppHelper();
                mainActivity.remoteConfig = createCoreUtilsHelper();
                mainActivity.callbackFlagSink = ElleVexAppComponent.this.getDeviceUtils();
                mainActivity.debugPanelHandler = getActivityHelper();
                mainActivity.emarsysManager = ElleVexAppComponent.this.getEmarsysManager();
                mainActivity.accountManager = ElleVexAppComponent.this.getAccountManager();
                mainActivity.reThinkPreferencesManager = ElleVexAppComponent.this.getReThinkPreferencesManager();
                mainActivity.reThinkJsEmitter = ElleVexAppComponent.this.getReThinkJsEmitter();
                mainActivity.firebaseHelper = ElleVexAppComponent.this.getFirebaseHelper();
                return mainActivity;
            }

            /**
             * A new AppWebViewClient per injection, sharing AppSettings, AppState, the API store,
             * TrackingManager and the CookieManager with the rest of the activity.
             */
            private AppWebViewClient createActivityRouter() {

                return new AppWebViewClient(ElleVexAppComponent.this.getServiceProvider(), ElleVexAppComponent.this.getPreferences(), ElleVexAppComponent.this.getApiService(), ElleVexAppComponent.this.getTrackingManager(), ElleVexAppComponent.this.getCookieManager());
            }

            /**
             * Calls getFingerprintManager while holding its own lock, so on a first build the
             * presenter's lock is taken inside this one.
             */
            private PhoneUnlockedReceiver getPhoneUnlockedReceiver() {

                Object obj = this.phoneUnlockedReceiver;
                if (obj instanceof MemoizedSentinel) {
                    synchronized (obj) {
                        obj = this.phoneUnlockedReceiver;
                        if (obj instanceof MemoizedSentinel) {
                            obj = new PhoneUnlockedReceiver(getFingerprintManager());
                            DoubleCheck.reentrantCheck(this.phoneUnlockedReceiver, obj);
                            this.phoneUnlockedReceiver = obj;
                        }
                    }
                }
                return (PhoneUnlockedReceiver) obj;
            }

            /**
             * Each call builds a new Hilt factory holding the Application from contextModule, the
             * allowed class names and a new view-model component builder. Every view model it
             * creates therefore gets a fresh ViewModelComponentImpl.
             */
            @Override
            public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {

                return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(ElleVexAppComponent.this.contextModule),
                        getInjectedClassNames(), new ViewModelComponentBuilderImpl());
            }

            @Override
            public void inject(MainActivity mainActivity) {

                injectMainActivity(mainActivity);
            }

            @Override
            public ellevex.android.app.ViewComponentBuilder viewComponentBuilder() {

                return new ViewComponentBuilderImpl();
            }

            @Override
            public ellevex.android.app.FragmentComponentBuilder fragmentComponentBuilder() {

                return new FragmentComponentBuilderImpl();
            }

            /**
             * Names the view models this graph can create; the set must match the keys of
             * getHiltViewModelMap.
             */
            public Set<String> getInjectedClassNames() {

                return ImmutableSet.of(MainViewModel.class.getName(),
                        TutorialWizardViewModel.class.getName());
            }

            private ActivityComponentImpl(Activity activity) {

            }

            /**
             * Injects views; its one injector sets two root bindings on a SplashView and keeps no
             * state.
             */
            private final class ViewComponentImpl extends ViewModelComponentBase {

                /**
                 * Gives the splash view the shared upgrade manager and crash reporter, the same
                 * objects MainActivity receives.
                 */
                private ellevex.android.views.SplashView injectSplashView(ellevex.android.views.SplashView splashView) {

                    LayoutFieldInjector.setProductManager(splashView, ElleVexAppComponent.this.getUpgradeManager());
                    LayoutFieldInjector.setConfigManager(splashView, ElleVexAppComponent.this.getCrashlyticsManager());
                    return splashView;
                }

                @Override
                public void inject(ellevex.android.views.SplashView splashView) {

                    injectSplashView(splashView);
                }

                private ViewComponentImpl(View view) {

                }
            }

            /**
             * Collects the View for a view component; view must be called before build.
             */
            private final class ViewComponentBuilderImpl implements ellevex.android.app.ViewComponentBuilder {

                private View view;

                @Override
                public ellevex.android.app.ViewComponentBuilder view(View view2) {

                    setView(view2);
                    return this;
                }

                @Override
                public ViewModelComponentBase build() {

                    // Throws if no view was set; setView has already rejected null values.
                    Preconditions.checkBuilderRequirement(this.view, View.class);
                    return new ViewComponentImpl(this.view);
                }

                public ViewComponentBuilderImpl setView(View view2) {

                    Preconditions.checkNotNull(view2);
                    this.view = (View)view2;
                    return this;
                }
            }

            /**
             * One per fragment; it injects three fragment types from root bindings and borrows its
             * view-model factory from the enclosing activity component.
             */
            private final class FragmentComponentImpl extends ViewComponentBase {

                /**
                 * Sets tracking and crash reporting on the fingerprint dialog fragment and returns
                 * the same fragment.
                 */
                private ellevex.android.fingerprint.FingerprintDialogFragment injectFingerprintFragment(ellevex.android.fingerprint.FingerprintDialogFragment fingerprintDialog) {

                    ellevex.android.fingerprint.FragmentFieldInjector.setTracking(fingerprintDialog, ElleVexAppComponent.this.getTrackingManager());
                    ellevex.android.fingerprint.FragmentFieldInjector.setManager(fingerprintDialog, ElleVexAppComponent.this.getCrashlyticsManager());
                    return fingerprintDialog;
                }

                /**
                 * Sets only the TrackingManager on the enable-fingerprint fragment.
                 */
                private ellevex.android.fingerprint.EnableFingerprintFragment injectFingerprintDialog(ellevex.android.fingerprint.EnableFingerprintFragment enableFingerprintFragment) {

                    ellevex.android.fingerprint.BottomSheetFieldInjector.setTracking(enableFingerprintFragment, ElleVexAppComponent.this.getTrackingManager());
                    return enableFingerprintFragment;
                }

                /**
                 * Gives the rate dialog the shared AppSettings and TrackingManager.
                 */
                private ellevex.android.views.RateDialogFragment injectBaseFragment(ellevex.android.views.RateDialogFragment rateDialogFragment) {

                    ellevex.android.views.ViewFieldInjector.setFormatter(rateDialogFragment, ElleVexAppComponent.this.getServiceProvider());
                    ellevex.android.views.ViewFieldInjector.setTracker(rateDialogFragment, ElleVexAppComponent.this.getTrackingManager());
                    return rateDialogFragment;
                }

                /**
                 * Delegates to the activity's method, so fragment-scoped view models use the same
                 * class-name set and map, each through a new factory.
                 */
                @Override
                public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {

                    return ActivityComponentImpl.this.getHiltInternalFactoryFactory();
                }

                @Override
                public void inject(ellevex.android.fingerprint.FingerprintDialogFragment fingerprintDialogFragment) {

                    injectFingerprintFragment(fingerprintDialogFragment);
                }

                @Override
                public void inject(ellevex.android.fingerprint.EnableFingerprintFragment enableFingerprintFragment) {

                    injectFingerprintDialog(enableFingerprintFragment);
                }

                @Override
                public ellevex.android.app.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {

                    return new ViewWithFragmentComponentBuilderImpl();
                }

                @Override
                public void injectFragment(ellevex.android.views.RateDialogFragment rateDialogFragment) {

                    injectBaseFragment(rateDialogFragment);
                }

                private FragmentComponentImpl(Fragment fragment) {

                }

                @Override
                public void inject(ellevex.android.views.ChoiceDialogFragment choiceDialogFragment) {

                }

                private final class ViewWithFragmentComponentImpl extends ComponentBase {

                    private ViewWithFragmentComponentImpl(View view) {

                    }
                }

                /**
                 * Collects the View for a view-with-fragment component; view must be called before
                 * build.
                 */
                private final class ViewWithFragmentComponentBuilderImpl implements ellevex.android.app.ViewWithFragmentComponentBuilder {

                    private View view;

                    @Override
                    public ellevex.android.app.ViewWithFragmentComponentBuilder view(View view2) {

                        setView(view2);
                        return this;
                    }

                    @Override
                    public ComponentBase build() {

                        Preconditions.checkBuilderRequirement(this.view, View.class);
                        return new ViewWithFragmentComponentImpl(this.view);
                    }

                    public ViewWithFragmentComponentBuilderImpl setView(View view2) {

                        Preconditions.checkNotNull(view2);
                        this.view = (View)view2;
                        return this;
                    }
                }
            }

            /**
             * Collects the Fragment for a fragment component; build fails unless fragment was
             * called first.
             */
            private final class FragmentComponentBuilderImpl implements ellevex.android.app.FragmentComponentBuilder {

                private Fragment fragment;

                @Override
                public ellevex.android.app.FragmentComponentBuilder fragment(Fragment fragment2) {

                    setFragment(fragment2);
                    return this;
                }

                @Override
                public ViewComponentBase build() {

                    Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
                    return new FragmentComponentImpl(this.fragment);
                }

                public FragmentComponentBuilderImpl setFragment(Fragment fragment2) {

                    Preconditions.checkNotNull(fragment2);
                    this.fragment = (Fragment)fragment2;
                    return this;
                }
            }
        }

        /**
         * Collects the Activity for an activity component, rejecting null in setActivity and a
         * missing value in build.
         */
        private final class ActivityComponentBuilderImpl implements ellevex.android.app.ActivityComponentBuilder {

            private Activity activity;

            @Override
            public ellevex.android.app.ActivityComponentBuilder activity(Activity activity2) {

                setActivity(activity2);
                return this;
            }

            public ActivityComponentBuilderImpl setActivity(Activity activity2) {

                Preconditions.checkNotNull(activity2);
                this.activity = (Activity)activity2;
                return this;
            }

            @Override
            public ActivityComponentBase build() {

                Preconditions.checkBuilderRequirement(this.activity, Activity.class);
                return new ActivityComponentImpl(this.activity);
            }
        }
    }

    /**
     * Needs no input, so every build returns a new retained component immediately.
     */
    private final class ActivityRetainedComponentBuilderImpl implements ellevex.android.app.ActivityRetainedComponentBuilder {

        @Override
        public FragmentComponentBase build() {

            return new ActivityRetainedComponentImpl();
        }
    }

    /**
     * The only way to create the root component; set applicationContextModule, then call build
     * once per graph wanted.
     */
    public static final class Builder {

        private ApplicationContextModule applicationContextModule;

        /**
         * Rejects null with a NullPointerException; calling it again replaces the earlier module.
         */
        public Builder applicationContextModule(ApplicationContextModule applicationContextModule2) {

            Preconditions.checkNotNull(applicationContextModule2);
            this.applicationContextModule = (ApplicationContextModule)applicationContextModule2;
            return this;
        }

        /**
         * Throws IllegalStateException if the module was never set, so every component has a
         * context source.
         */
        public ReceiverComponentBase build() {

            Preconditions.checkBuilderRequirement(this.applicationContextModule, ApplicationContextModule.class);
            return new ElleVexAppComponent(this.applicationContextModule);
        }

        /**
         * Private so Builder instances come only from ElleVexAppComponent.builder.
         */
        private Builder() {

        }
    }
}
