/*
 * Wires the app's objects into a tree of scopes: one application component that builds shared
 * singletons lazily and caches them, and child components for retained activity state, activities,
 * fragments, views, services and view models, each made by a builder that checks its required
 * input. Every singleton comes from a SwitchingProvider whose integer id picks one constructor
 * call in a switch, and DoubleCheck wraps it so the first get builds the object and later gets
 * return that same object. Child components keep references to their parents and read the parent's
 * provider fields directly, so one TokenStore, one ApiService and the other singletons are shared
 * by everything below the application component. View models are built afresh on each request by a
 * second SwitchingProvider and are found by fully qualified class name through the maps from
 * getViewModelKeys and getHiltViewModelMap.
 */
package com.renlavo.xer;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.lifecycle.SavedStateHandle;

import com.renlavo.xer.core.network.ApiService;
import com.renlavo.xer.core.network.AuthInterceptor;
import com.renlavo.xer.core.network.LoggingInterceptor;
import com.renlavo.xer.core.network.NetworkModule_ProvideApiServiceFactory;
import com.renlavo.xer.core.network.NetworkModule_ProvideCacheFactory;
import com.renlavo.xer.core.network.NetworkModule_ProvideLoggingInterceptorFactory;
import com.renlavo.xer.core.network.NetworkModule_ProvideOkHttpClientFactory;
import com.renlavo.xer.core.network.NetworkModule_ProvideRetrofitFactory;
import com.renlavo.xer.core.util.WeChatPayHelper;
import com.renlavo.xer.feature.agent.AgentViewModel;
import com.renlavo.xer.feature.auth.LoginViewModel;
import com.renlavo.xer.feature.auth.VerifyCodeViewModel;
import com.renlavo.xer.feature.location.LocationPickerViewModel;
import com.renlavo.xer.feature.mall.MallViewModel;
import com.renlavo.xer.feature.publish.PublishPostViewModel;
import com.renlavo.xer.feature.publish.PublishVideoViewModel;
import com.renlavo.xer.feature.publish.TopicSelectionViewModel;
import com.renlavo.xer.feature.publish.topic.PublishTopicViewModel;
import com.renlavo.xer.feature.starzone.AllFollowsViewModel;
import com.renlavo.xer.feature.starzone.NoteDetailViewModel;
import com.renlavo.xer.feature.starzone.PublishCommentViewModel;
import com.renlavo.xer.feature.starzone.StarZoneSearchViewModel;
import com.renlavo.xer.feature.starzone.StarZoneViewModel;
import com.renlavo.xer.feature.starzone.TopicDetailViewModel;
import com.renlavo.xer.feature.starzone.UserProfileViewModel;
import com.renlavo.xer.feature.video.HomeDrawerWeatherViewModel;
import com.renlavo.xer.feature.video.VideoViewModel;
import com.renlavo.xer.feature.xiedou.XiedouDescriptionViewModel;
import com.renlavo.xer.feature.xiedou.XiedouTransactionViewModel;
import com.renlavo.xer.feature.xiedou.XiedouViewModel;
import com.renlavo.xer.mine.NotificationSettingsViewModel;
import com.renlavo.xer.mine.PersonalizedSettingsViewModel;
import com.renlavo.xer.mine.WebViewActivity;
import com.renlavo.xer.ui.AppUpdateViewModel;
import com.renlavo.xer.ui.MineViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import unnamed.AgentRepository;
import unnamed.AgentViewModelKeyModule;
import unnamed.AllFollowsViewModelKeyModule;
import unnamed.AppLaunchStore;
import unnamed.AppUpdateRepository;
import unnamed.AppUpdateViewModelKeyModule;
import unnamed.AttachmentRepository;
import unnamed.AuthRepository;
import unnamed.CosUploader;
import unnamed.DailySmsLimiter;
import unnamed.FlagStateStore;
import unnamed.ForumRepository;
import androidx.fragment.app.Fragment;
import unnamed.HiltActivityComponent;
import unnamed.HiltActivityRetainedComponent;
import unnamed.HiltFragmentComponent;
import unnamed.HiltServiceComponent;
import unnamed.HiltSingletonComponent;
import unnamed.HiltViewComponent;
import unnamed.HiltViewModelComponent;
import unnamed.HiltViewWithFragmentComponent;
import unnamed.HomeDrawerWeatherViewModelKeyModule;
import unnamed.IgnoredVersionStore;
import unnamed.ImmutableMap;
import unnamed.ImmutableSet;
import unnamed.InterestPreferences;
import unnamed.LocationPickerViewModelKeyModule;
import unnamed.LocationProvider;
import unnamed.LoginViewModelKeyModule;
import unnamed.MainActivityMembersInjector;
import unnamed.MallViewModelKeyModule;
import unnamed.MineViewModelKeyModule;
import unnamed.MiniProgramLauncher;
import unnamed.NoteDetailViewModelKeyModule;
import unnamed.NotificationSettingsViewModelKeyModule;
import unnamed.PersonalizedSettingsViewModelKeyModule;
import unnamed.PhoneTokenStore;
import unnamed.PlayerPool;
import unnamed.PlayerPoolModule;
import unnamed.PrivacySettingsStore;
import unnamed.PublishCommentViewModelKeyModule;
import unnamed.PublishPostViewModelKeyModule;
import unnamed.PublishTopicViewModelKeyModule;
import unnamed.PublishVideoViewModelKeyModule;
import unnamed.QqShareHelper;
import unnamed.CollectStateManager;
import unnamed.StarZoneSearchViewModelKeyModule;
import unnamed.StarZoneViewModelKeyModule;
import unnamed.TokenStore;
import unnamed.TopicDetailViewModelKeyModule;
import unnamed.TopicSelectionViewModelKeyModule;
import unnamed.UserProfileViewModelKeyModule;
import unnamed.UserRepository;
import unnamed.UserStatsRepository;
import unnamed.UserStore;
import unnamed.VerifyCodeViewModelKeyModule;
import unnamed.MainRepository;
import unnamed.VideoViewModelKeyModule;
import unnamed.WeChatShareHelper;
import unnamed.WeatherRepository;
import unnamed.WeatherCacheStore;
import unnamed.WeatherUseCase;
import unnamed.WebViewActivityMembersInjector;
import unnamed.XiedouDescriptionViewModelKeyModule;
import unnamed.XiedouTransactionViewModelKeyModule;
import unnamed.XiedouViewModelKeyModule;

public abstract class XerHiltComponents {

    /**
     * Each call returns a new builder that shares nothing with earlier ones, so building twice
     * gives two independent graphs, each with its own cached singletons.
     */
    public static ApplicationComponentBuilder builder() {
        return new ApplicationComponentBuilder();
    }

    /**
     * The builder needs an ApplicationContextModule before build(). That module is the only source
     * of the context that many singletons are built with.
     */
    public static final class ApplicationComponentBuilder {
        /**
         * Stays null until the setter below runs, and build refuses to proceed while it is null.
         */
        public ApplicationContextModule applicationContextModule;

        /**
         * checkNotNull throws a NullPointerException here, at the setter, when given null. A
         * second call replaces the earlier module, and returning this lets the calls chain.
         */
        public ApplicationComponentBuilder applicationContextModule(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        /**
         * checkBuilderRequirement throws an IllegalStateException naming ApplicationContextModule
         * if the setter was never called. Every successful build creates a new
         * ApplicationComponentImpl, so a singleton is single only within the component that built
         * it.
         */
        public HiltSingletonComponent build() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new ApplicationComponentImpl(applicationContextModule);
        }
    }

    /**
     * Root scope of the graph. Each raw Provider field below is assigned exactly once in
     * initialize, and child components and both SwitchingProvider classes reach singletons only
     * through these fields. Because the fields are untyped, every reader casts the result of get()
     * to the type it expects, and that cast is where a wrongly wired field would surface.
     */
    public static final class ApplicationComponentImpl extends HiltSingletonComponent {
        /**
         * Built from the application context by case 0 and read only by injectMainActivity.
         */
        public Provider appLaunchStoreProvider;

        /**
         * One PrivacySettingsStore shared by MainActivity and by the LoginViewModel,
         * NotificationSettingsViewModel and PersonalizedSettingsViewModel cases, so all of them
         * hold the same instance.
         */
        public Provider privacySettingsStoreProvider;

        /**
         * One TokenStore is handed to AuthInterceptor (case 9), AuthRepository (case 21), both
         * activity injectors, MineViewModel and XiedouViewModel, so every one of them holds the
         * same object.
         */
        public Provider tokenStoreProvider;

        /**
         * QqShareHelper from case 3, injected into both activities and passed to VideoViewModel.
         */
        public Provider qqShareHelperProvider;

        /**
         * WeChatPayHelper from case 4, shared by WebViewActivity, MineViewModel and
         * XiedouViewModel.
         */
        public Provider weChatPayHelperProvider;

        public Provider loggingInterceptorProvider;

        public Provider authInterceptorProvider;

        /**
         * The Cache that NetworkModule builds from the application context; case 7 is its only
         * reader, so the HTTP cache lives inside the one OkHttpClient.
         */
        public Provider httpCacheProvider;

        /**
         * The single OkHttpClient. Case 6 builds Retrofit on it and case 31 passes the same client
         * to CosUploader.
         */
        public Provider okHttpClientProvider;

        public Provider retrofitProvider;

        /**
         * Read by most repositories and many view models. The first get anywhere in the graph
         * pulls in the whole network chain of cases 5 to 10, plus the TokenStore through case 9.
         */
        public Provider apiServiceProvider;

        public Provider miniProgramLauncherProvider;

        public Provider agentRepositoryProvider;

        public Provider userStoreProvider;

        public Provider forumRepositoryProvider;

        public Provider flagStateStoreProvider;

        public Provider ignoredVersionStoreProvider;

        public Provider appUpdateRepositoryProvider;

        public Provider weatherCacheStoreProvider;

        public Provider locationProviderProvider;

        /**
         * Holds the WeatherRepository built by case 18. viewModelHelper reads it and casts the
         * result to WeatherRepository.
         */
        public Provider weatherRepository2Provider;

        public Provider authRepositoryProvider;

        public Provider phoneTokenStoreProvider;

        public Provider dailySmsLimiterProvider;

        public Provider userStatsRepositoryProvider;

        public Provider userRepositoryProvider;

        public Provider attachmentRepositoryProvider;

        /**
         * The field name differs from the type it holds: this is the CollectStateManager built by
         * case 27.
         */
        public Provider sharedStateStoreProvider;

        /**
         * The field name differs from the type it holds: this is the MainRepository built by case
         * 28, read by NoteDetailViewModel and VideoViewModel.
         */
        public Provider videoRepositoryProvider;

        public Provider weChatShareHelperProvider;

        /**
         * One PlayerPool from PlayerPoolModule, shared by the NoteDetail, StarZone and Video view
         * models, so all three draw on the same pool.
         */
        public Provider playerPoolProvider;

        public Provider cosUploaderProvider;

        public Provider interestPreferencesProvider;

        /**
         * Self reference handed to every SwitchingProvider and child builder so they can reach
         * this component's fields.
         */
        public final ApplicationComponentImpl applicationComponentImpl = this;

        /**
         * Kept so that each switch case building from a context can call provideContext on it
         * whenever it constructs an object.
         */
        public final ApplicationContextModule applicationContextModule;

        /**
         * The module is stored before initialize runs. initialize only creates provider wrappers,
         * so no object in the graph is constructed until something first calls get.
         */
        public ApplicationComponentImpl(ApplicationContextModule applicationContextModuleParam) {
            this.applicationContextModule = applicationContextModuleParam;
            initialize(applicationContextModuleParam);
        }

        public final void initialize(ApplicationContextModule applicationContextModuleParam) {
            // Each line pairs a field with the id of the switch case that builds that field's
            // type. A mismatched id shows up only later, as a ClassCastException at a reader's
            // cast: giving weatherRepository2Provider id 19, for example, would make
            // viewModelHelper cast a WeatherCacheStore to WeatherRepository.
            this.appLaunchStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<AppLaunchStore>(applicationComponentImpl, 0));
            this.privacySettingsStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<PrivacySettingsStore>(applicationComponentImpl, 1));
            this.tokenStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<TokenStore>(applicationComponentImpl, 2));
            this.qqShareHelperProvider = DoubleCheck.provider((Provider) new SwitchingProvider<QqShareHelper>(applicationComponentImpl, 3));
            this.weChatPayHelperProvider = DoubleCheck.provider((Provider) new SwitchingProvider<WeChatPayHelper>(applicationComponentImpl, 4));
            // The network providers are assigned dependencies first (8, 9 and 10, then 7, 6 and
            // 5). Since a SwitchingProvider reads the fields only inside get, the real rule is
            // simply that no get may run before initialize has assigned every field.
            this.loggingInterceptorProvider = DoubleCheck.provider((Provider) new SwitchingProvider<LoggingInterceptor>(applicationComponentImpl, 8));
            this.authInterceptorProvider = DoubleCheck.provider((Provider) new SwitchingProvider<AuthInterceptor>(applicationComponentImpl, 9));
            this.httpCacheProvider = DoubleCheck.provider((Provider) new SwitchingProvider<Cache>(applicationComponentImpl, 10));
            this.okHttpClientProvider = DoubleCheck.provider((Provider) new SwitchingProvider<OkHttpClient>(applicationComponentImpl, 7));
            this.retrofitProvider = DoubleCheck.provider((Provider) new SwitchingProvider<Retrofit>(applicationComponentImpl, 6));
            this.apiServiceProvider = DoubleCheck.provider((Provider) new SwitchingProvider<ApiService>(applicationComponentImpl, 5));
            this.miniProgramLauncherProvider = DoubleCheck.provider((Provider) new SwitchingProvider<MiniProgramLauncher>(applicationComponentImpl, 11));
            this.agentRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<AgentRepository>(applicationComponentImpl, 12));
            this.userStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<UserStore>(applicationComponentImpl, 13));
            this.forumRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<ForumRepository>(applicationComponentImpl, 14));
            this.flagStateStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<FlagStateStore>(applicationComponentImpl, 15));
            this.ignoredVersionStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<IgnoredVersionStore>(applicationComponentImpl, 17));
            // Like the network chain, id 16 is assigned after the IgnoredVersionStore it needs (id
            // 17), and the same lazy lookup applies.
            this.appUpdateRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<AppUpdateRepository>(applicationComponentImpl, 16));
            this.weatherCacheStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<WeatherCacheStore>(applicationComponentImpl, 19));
            this.locationProviderProvider = DoubleCheck.provider((Provider) new SwitchingProvider<LocationProvider>(applicationComponentImpl, 20));
            // Assigned after its two inputs, the weather cache (id 19) and the location provider
            // (id 20); the id 18 case reads both lazily.
            this.weatherRepository2Provider = DoubleCheck.provider((Provider) new SwitchingProvider<WeatherRepository>(applicationComponentImpl, 18));
            this.authRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<AuthRepository>(applicationComponentImpl, 21));
            this.phoneTokenStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<PhoneTokenStore>(applicationComponentImpl, 22));
            this.dailySmsLimiterProvider = DoubleCheck.provider((Provider) new SwitchingProvider<DailySmsLimiter>(applicationComponentImpl, 23));
            this.userStatsRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<UserStatsRepository>(applicationComponentImpl, 24));
            this.userRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<UserRepository>(applicationComponentImpl, 25));
            this.attachmentRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<AttachmentRepository>(applicationComponentImpl, 26));
            this.sharedStateStoreProvider = DoubleCheck.provider((Provider) new SwitchingProvider<CollectStateManager>(applicationComponentImpl, 27));
            this.videoRepositoryProvider = DoubleCheck.provider((Provider) new SwitchingProvider<MainRepository>(applicationComponentImpl, 28));
            this.weChatShareHelperProvider = DoubleCheck.provider((Provider) new SwitchingProvider<WeChatShareHelper>(applicationComponentImpl, 29));
            this.playerPoolProvider = DoubleCheck.provider((Provider) new SwitchingProvider<PlayerPool>(applicationComponentImpl, 30));
            this.cosUploaderProvider = DoubleCheck.provider((Provider) new SwitchingProvider<CosUploader>(applicationComponentImpl, 31));
            this.interestPreferencesProvider = DoubleCheck.provider((Provider) new SwitchingProvider<InterestPreferences>(applicationComponentImpl, 32));
        }

        @Override
        public void injectXerApplication(XerApplication application) {
        }

        @Override
        public Set getDisableFragmentGetContextFix() {
            return ImmutableSet.of();
        }

        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            // Each call gives a new builder tied to this component. The retained component that
            // builder produces cannot be built until a SavedStateHandleHolder is supplied.
            return new ActivityRetainedComponentBuilder2(applicationComponentImpl);
        }

        @Override
        public ServiceComponentBuilder serviceComponentBuilder() {
            // Each call gives a new builder. The service component links only to this application
            // component, not to any activity scope, so services can reach singletons but nothing
            // activity-bound.
            return new ServiceComponentBuilder2(applicationComponentImpl);
        }

        // Creates the singleton binding selected by id; caching is added by DoubleCheck in initialize.
        public static final class SwitchingProvider<T> implements Provider<T> {
            /**
             * The component whose provider fields and context module the cases read when get runs.
             */
            public final ApplicationComponentImpl applicationComponentImpl;

            /**
             * Fixed at construction; it selects the switch case and so the single type this
             * provider ever returns.
             */
            public final int id;

            public SwitchingProvider(ApplicationComponentImpl applicationComponentImpl, int id) {
                this.applicationComponentImpl = applicationComponentImpl;
                this.id = id;
            }

            /**
             * Each case fetches its dependencies from the component's DoubleCheck-wrapped fields,
             * so those come back already cached, while the object of the case itself is
             * constructed anew on every direct call. The (T) cast is unchecked under erasure, so a
             * wrong id-to-field pairing is not caught here but at the caller's cast.
             */
            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                switch (id) {
                    case 0:
                        // Every case built from the application context calls provideContext on
                        // the same stored module, so all of these objects receive the context that
                        // module holds.
                        return (T) new AppLaunchStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 1:
                        return (T) new PrivacySettingsStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 2:
                        return (T) new TokenStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 3:
                        return (T) new QqShareHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 4:
                        return (T) new WeChatPayHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 5:
                        // A first apiServiceProvider.get() runs this chain: case 5 asks
                        // retrofitProvider, case 6 asks okHttpClientProvider, case 7 asks the
                        // logging (8), auth (9) and cache (10) providers, and case 9 asks
                        // tokenStoreProvider (2). Each result is cached, so a later get on any of
                        // them returns at once.
                        return (T) NetworkModule_ProvideApiServiceFactory.provideApiService((Retrofit) applicationComponentImpl.retrofitProvider.get());

                    case 6:
                        return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit((OkHttpClient) applicationComponentImpl.okHttpClientProvider.get());

                    case 7:
                        // All three inputs are singletons, so the client, and everything built on
                        // it, shares one cache and one AuthInterceptor instance.
                        return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient((LoggingInterceptor) applicationComponentImpl.loggingInterceptorProvider.get(), (AuthInterceptor) applicationComponentImpl.authInterceptorProvider.get(), (Cache) applicationComponentImpl.httpCacheProvider.get());

                    case 8:
                        // Takes no arguments; NetworkModule alone decides how the logging
                        // interceptor is set up.
                        return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

                    case 9:
                        // Gets the shared TokenStore from case 2, the same instance that both
                        // activities and AuthRepository receive.
                        return (T) new AuthInterceptor((TokenStore) applicationComponentImpl.tokenStoreProvider.get());

                    case 10:
                        // NetworkModule builds the HTTP cache from the application context; it is
                        // created only once the OkHttpClient is first requested.
                        return (T) NetworkModule_ProvideCacheFactory.provideCache(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 11:
                        // MiniProgramLauncher is built from the context alone and shared by
                        // WebViewActivity and the Mall, Mine, NoteDetail and Video view models.
                        return (T) new MiniProgramLauncher(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 12:
                        // Requesting AgentRepository first builds ApiService if nothing else has
                        // done so yet.
                        return (T) new AgentRepository((ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 13:
                        return (T) new UserStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 14:
                        // ForumRepository wraps ApiService and is the most widely shared
                        // repository, passed to the AllFollows, NoteDetail, StarZoneSearch,
                        // StarZone, TopicDetail, UserProfile and Video view models.
                        return (T) new ForumRepository((ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 15:
                        // Built with no arguments. The one instance is shared by the AllFollows,
                        // NoteDetail, StarZoneSearch, StarZone, TopicDetail, UserProfile and Video
                        // view models.
                        return (T) new FlagStateStore();

                    case 16:
                        // Pulls ApiService and the IgnoredVersionStore from case 17; both are
                        // cached, so AppUpdateViewModel always sees this one repository.
                        return (T) new AppUpdateRepository((ApiService) applicationComponentImpl.apiServiceProvider.get(), (IgnoredVersionStore) applicationComponentImpl.ignoredVersionStoreProvider.get());

                    case 17:
                        return (T) new IgnoredVersionStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 18:
                        // Pulls ApiService, WeatherCacheStore (case 19) and LocationProvider (case
                        // 20). The same LocationProvider instance also goes to
                        // LocationPickerViewModel.
                        return (T) new WeatherRepository((ApiService) applicationComponentImpl.apiServiceProvider.get(), (WeatherCacheStore) applicationComponentImpl.weatherCacheStoreProvider.get(), (LocationProvider) applicationComponentImpl.locationProviderProvider.get());

                    case 19:
                        return (T) new WeatherCacheStore(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 20:
                        return (T) new LocationProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 21:
                        // Combines ApiService with the shared TokenStore and UserStore;
                        // LoginViewModel and VerifyCodeViewModel both receive this one repository.
                        return (T) new AuthRepository((ApiService) applicationComponentImpl.apiServiceProvider.get(), (TokenStore) applicationComponentImpl.tokenStoreProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get());

                    case 22:
                        // Built with no arguments; LoginViewModel and VerifyCodeViewModel are
                        // handed the same instance.
                        return (T) new PhoneTokenStore();

                    case 23:
                        // DailySmsLimiter is built from the context and shared by LoginViewModel
                        // and VerifyCodeViewModel, so both hold the same limiter object.
                        return (T) new DailySmsLimiter(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 24:
                        // UserStatsRepository is built from the context only; MineViewModel is its
                        // one reader.
                        return (T) new UserStatsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 25:
                        // UserRepository is built from the context only and shared by
                        // MineViewModel and XiedouViewModel.
                        return (T) new UserRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 26:
                        // The only repository here built from both ApiService and the context; it
                        // is passed to the Mine, PublishComment, PublishPost, PublishTopic,
                        // PublishVideo and Video view models.
                        return (T) new AttachmentRepository((ApiService) applicationComponentImpl.apiServiceProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 27:
                        // Built with no arguments and shared by MineViewModel, NoteDetailViewModel
                        // and StarZoneViewModel.
                        return (T) new CollectStateManager();

                    case 28:
                        // MainRepository needs only ApiService; the field holding it is
                        // videoRepositoryProvider.
                        return (T) new MainRepository((ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 29:
                        return (T) new WeChatShareHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 30:
                        // The pool comes from PlayerPoolModule rather than a constructor call;
                        // DoubleCheck still keeps a single pool for the component.
                        return (T) PlayerPoolModule.providePlayerPool(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 31:
                        // CosUploader receives the very OkHttpClient instance Retrofit was built
                        // on, with its interceptors and cache, along with ApiService and the
                        // context.
                        return (T) new CosUploader((ApiService) applicationComponentImpl.apiServiceProvider.get(), (OkHttpClient) applicationComponentImpl.okHttpClientProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 32:
                        return (T) new InterestPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));
                }
                // Ids 0 to 32 each have a case and initialize uses no others, so this is reached
                // only if a provider is created with some other id.
                throw new AssertionError(this.id);
            }
        }
    }

    /**
     * Builds the component that sits between the application and its activities; the holder field
     * stays null until set.
     */
    public static final class ActivityRetainedComponentBuilder2 implements ActivityRetainedComponentBuilder {
        public SavedStateHandleHolder savedStateHandleHolder;

        public final ApplicationComponentImpl applicationComponentImpl;

        public ActivityRetainedComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
        }

        @Override
        public ActivityRetainedComponentBuilder2 savedStateHandleHolder(
                SavedStateHandleHolder savedStateHandleHolder) {
            // A null holder throws a NullPointerException here; a second call replaces the earlier
            // holder.
            this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }

        @Override
        public HiltActivityRetainedComponent build() {
            // Throws an IllegalStateException naming SavedStateHandleHolder when the setter was
            // not called. Each build gives a new retained component with its own lifecycle object.
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            return new ActivityRetainedComponentImpl(applicationComponentImpl, savedStateHandleHolder);
        }
    }

    /**
     * Shared by every ActivityComponentImpl and ViewModelComponentImpl built from it, which ties
     * activities and their view models to the same lifecycle object.
     */
    public static final class ActivityRetainedComponentImpl extends HiltActivityRetainedComponent {
        /**
         * Wrapped in DoubleCheck, so each retained component owns exactly one
         * ActivityRetainedLifecycle.
         */
        public Provider lifecycleProvider;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public ActivityRetainedComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            SavedStateHandleHolder savedStateHandleHolder) {
            this.applicationComponentImpl = applicationComponentImplParam;
            initialize(savedStateHandleHolder);
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Each call returns a new activity builder bound to this retained component and the
            // application component.
            return new ActivityComponentBuilder2(applicationComponentImpl, activityRetainedComponentImpl);
        }

        public final void initialize(SavedStateHandleHolder savedStateHandleHolder) {
            // The inner SwitchingProvider takes both parents even though its only case uses
            // neither.
            this.lifecycleProvider = DoubleCheck.provider((Provider) new SwitchingProvider<ActivityRetainedLifecycle>(applicationComponentImpl, activityRetainedComponentImpl, 0));
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // Returns the same object on every call for this component; the first call creates it.
            return (ActivityRetainedLifecycle) lifecycleProvider.get();
        }

        /**
         * Holds only case 0, the retained lifecycle; every other object reachable from this scope
         * comes from the application component.
         */
        public static final class SwitchingProvider<T>
            implements Provider<T> {
            public final ApplicationComponentImpl applicationComponentImpl;

            public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            public final int id;

            public SwitchingProvider(ApplicationComponentImpl applicationComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
                this.applicationComponentImpl = applicationComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.id = id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                switch (id) {
                    case 0:
                        // The lifecycle object comes from the library factory, and the DoubleCheck
                        // wrapper in initialize caches it.
                        return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
                }
                // Any id but 0 fails here.
                throw new AssertionError(this.id);
            }
        }
    }

    /**
     * Builds one ActivityComponentImpl per activity; the activity field stays null until set.
     */
    public static final class ActivityComponentBuilder2 implements ActivityComponentBuilder {
        public Activity activity;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public ActivityComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
        }

        @Override
        public ActivityComponentBuilder2 activity(Activity activity) {
            // A null activity throws a NullPointerException at once; a second call replaces the
            // earlier one.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public HiltActivityComponent build() {
            // Throws an IllegalStateException naming Activity when no activity was set.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activity);
        }
    }

    /**
     * One per activity. Its inject methods take singletons from the application component, so
     * activities hold the same instances as the view models, and its builders hand both ancestors
     * to fragments, views and view models.
     */
    public static final class ActivityComponentImpl extends HiltActivityComponent {
        public final ActivityComponentImpl activityComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public ActivityComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam, Activity activityParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
        }

        @Override
        public void inject(WebViewActivity activity) {
            // Which inject overload runs is chosen at compile time from the argument's static
            // type.
            injectWebViewActivity(activity);
        }

        @Override
        public void inject(MainActivity activity) {
            injectMainActivity(activity);
        }

        /**
         * Each member-injector call assigns one field from a cached singleton. The ApiService get
         * may build the whole network chain if nothing has requested it yet, so the first
         * WebViewActivity can bear that cost during injection. Returns the same instance it was
         * given.
         */
        public final WebViewActivity injectWebViewActivity(WebViewActivity instance) {
            WebViewActivityMembersInjector.injectTokenStore(instance, (TokenStore) applicationComponentImpl.tokenStoreProvider.get());
            WebViewActivityMembersInjector.injectWeChatPayHelper(instance, (WeChatPayHelper) applicationComponentImpl.weChatPayHelperProvider.get());
            WebViewActivityMembersInjector.injectApiService(instance, (ApiService) applicationComponentImpl.apiServiceProvider.get());
            WebViewActivityMembersInjector.injectMiniProgramLauncher(instance, (MiniProgramLauncher) applicationComponentImpl.miniProgramLauncherProvider.get());
            WebViewActivityMembersInjector.injectQqShareHelper(instance, (QqShareHelper) applicationComponentImpl.qqShareHelperProvider.get());
            return instance;
        }

        /**
         * All four singletons are built from the context alone and none needs ApiService, so
         * injecting MainActivity does not build the network chain.
         */
        public final MainActivity injectMainActivity(MainActivity instance) {
            MainActivityMembersInjector.injectAppLaunchStore(instance, (AppLaunchStore) applicationComponentImpl.appLaunchStoreProvider.get());
            MainActivityMembersInjector.injectPrivacySettingsStore(instance, (PrivacySettingsStore) applicationComponentImpl.privacySettingsStoreProvider.get());
            MainActivityMembersInjector.injectTokenStore(instance, (TokenStore) applicationComponentImpl.tokenStoreProvider.get());
            MainActivityMembersInjector.injectQqShareHelper(instance, (QqShareHelper) applicationComponentImpl.qqShareHelperProvider.get());
            return instance;
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            // The new fragment builder gets this activity component and its retained parent, so
            // fragments share the activity's scope chain.
            return new FragmentComponentBuilder2(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
        }

        @Override
        public Map getViewModelKeys() {
            // Builds a new 25-entry map on each call. Keys are the class-name strings in
            // ActivityViewModelClassNames and values come from each KeyModule's provide();
            // LazyClassKeyMap matches a Class lookup against those names, so building the map
            // loads no view model class. A view model absent here is not found even if
            // ViewModelComponentImpl has a provider for it.
            return LazyClassKeyMap.of(ImmutableMap.builderWithExpectedSize(25).put(ActivityViewModelClassNames.agentViewModel, AgentViewModelKeyModule.provide()).put(ActivityViewModelClassNames.allFollowsViewModel, AllFollowsViewModelKeyModule.provide()).put(ActivityViewModelClassNames.appUpdateViewModel, AppUpdateViewModelKeyModule.provide()).put(ActivityViewModelClassNames.homeDrawerWeatherViewModel, HomeDrawerWeatherViewModelKeyModule.provide()).put(ActivityViewModelClassNames.locationPickerViewModel, LocationPickerViewModelKeyModule.provide()).put(ActivityViewModelClassNames.loginViewModel, LoginViewModelKeyModule.provide()).put(ActivityViewModelClassNames.mallViewModel, MallViewModelKeyModule.provide()).put(ActivityViewModelClassNames.mineViewModel, MineViewModelKeyModule.provide()).put(ActivityViewModelClassNames.noteDetailViewModel, NoteDetailViewModelKeyModule.provide()).put(ActivityViewModelClassNames.notificationSettingsViewModel, NotificationSettingsViewModelKeyModule.provide()).put(ActivityViewModelClassNames.personalizedSettingsViewModel, PersonalizedSettingsViewModelKeyModule.provide()).put(ActivityViewModelClassNames.publishCommentViewModel, PublishCommentViewModelKeyModule.provide()).put(ActivityViewModelClassNames.publishPostViewModel, PublishPostViewModelKeyModule.provide()).put(ActivityViewModelClassNames.publishTopicViewModel, PublishTopicViewModelKeyModule.provide()).put(ActivityViewModelClassNames.publishVideoViewModel, PublishVideoViewModelKeyModule.provide()).put(ActivityViewModelClassNames.starZoneSearchViewModel, StarZoneSearchViewModelKeyModule.provide()).put(ActivityViewModelClassNames.starZoneViewModel, StarZoneViewModelKeyModule.provide()).put(ActivityViewModelClassNames.topicDetailViewModel, TopicDetailViewModelKeyModule.provide()).put(ActivityViewModelClassNames.topicSelectionViewModel, TopicSelectionViewModelKeyModule.provide()).put(ActivityViewModelClassNames.userProfileViewModel, UserProfileViewModelKeyModule.provide()).put(ActivityViewModelClassNames.verifyCodeViewModel, VerifyCodeViewModelKeyModule.provide()).put(ActivityViewModelClassNames.videoViewModel, VideoViewModelKeyModule.provide()).put(ActivityViewModelClassNames.xiedouDescriptionViewModel, XiedouDescriptionViewModelKeyModule.provide()).put(ActivityViewModelClassNames.xiedouTransactionViewModel, XiedouTransactionViewModelKeyModule.provide()).put(ActivityViewModelClassNames.xiedouViewModel, XiedouViewModelKeyModule.provide()).build());
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            // Each call gives a new builder on the shared retained component; build throws until
            // both a SavedStateHandle and a ViewModelLifecycle are set.
            return new ViewModelComponentBuilder2(applicationComponentImpl, activityRetainedComponentImpl);
        }

        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            // Each call gives a new view builder that carries this activity component and both of
            // its ancestors.
            return new ViewComponentBuilder2(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Calls getViewModelKeys again, so each factory gets its own freshly built key map
            // together with a new view model builder on the same retained component.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder2(applicationComponentImpl, activityRetainedComponentImpl));
        }

        // Keys of the view model map: fully qualified view model class names.
        public abstract static class ActivityViewModelClassNames {
            /**
             * Each name must equal both the view model's real fully qualified class name and the
             * matching entry in ViewModelClassNames; a mismatch makes the class lookup miss.
             */
            public static String agentViewModel = "com.renlavo.xer.feature.agent.AgentViewModel";

            public static String allFollowsViewModel = "com.renlavo.xer.feature.starzone.AllFollowsViewModel";

            public static String appUpdateViewModel = "com.renlavo.xer.ui.AppUpdateViewModel";

            public static String homeDrawerWeatherViewModel = "com.renlavo.xer.feature.video.HomeDrawerWeatherViewModel";

            public static String locationPickerViewModel = "com.renlavo.xer.feature.location.LocationPickerViewModel";

            public static String loginViewModel = "com.renlavo.xer.feature.auth.LoginViewModel";

            public static String mallViewModel = "com.renlavo.xer.feature.mall.MallViewModel";

            public static String mineViewModel = "com.renlavo.xer.ui.MineViewModel";

            public static String noteDetailViewModel = "com.renlavo.xer.feature.starzone.NoteDetailViewModel";

            public static String notificationSettingsViewModel = "com.renlavo.xer.mine.NotificationSettingsViewModel";

            public static String personalizedSettingsViewModel = "com.renlavo.xer.mine.PersonalizedSettingsViewModel";

            public static String publishCommentViewModel = "com.renlavo.xer.feature.starzone.PublishCommentViewModel";

            public static String publishPostViewModel = "com.renlavo.xer.feature.publish.PublishPostViewModel";

            public static String publishTopicViewModel = "com.renlavo.xer.feature.publish.topic.PublishTopicViewModel";

            public static String publishVideoViewModel = "com.renlavo.xer.feature.publish.PublishVideoViewModel";

            public static String starZoneSearchViewModel = "com.renlavo.xer.feature.starzone.StarZoneSearchViewModel";

            public static String starZoneViewModel = "com.renlavo.xer.feature.starzone.StarZoneViewModel";

            public static String topicDetailViewModel = "com.renlavo.xer.feature.starzone.TopicDetailViewModel";

            public static String topicSelectionViewModel = "com.renlavo.xer.feature.publish.TopicSelectionViewModel";

            public static String userProfileViewModel = "com.renlavo.xer.feature.starzone.UserProfileViewModel";

            public static String verifyCodeViewModel = "com.renlavo.xer.feature.auth.VerifyCodeViewModel";

            public static String videoViewModel = "com.renlavo.xer.feature.video.VideoViewModel";

            public static String xiedouDescriptionViewModel = "com.renlavo.xer.feature.xiedou.XiedouDescriptionViewModel";

            public static String xiedouTransactionViewModel = "com.renlavo.xer.feature.xiedou.XiedouTransactionViewModel";

            public static String xiedouViewModel = "com.renlavo.xer.feature.xiedou.XiedouViewModel";
        }
    }

    /**
     * Builds a FragmentComponentImpl under a given activity component; the fragment field stays
     * null until set.
     */
    public static final class FragmentComponentBuilder2 implements FragmentComponentBuilder {
        public Fragment fragment;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public FragmentComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            ActivityComponentImpl activityComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
        }

        @Override
        public FragmentComponentBuilder2 fragment(Fragment fragment) {
            // A null fragment throws a NullPointerException at once; a later call replaces the
            // earlier fragment.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public HiltFragmentComponent build() {
            // Throws an IllegalStateException naming Fragment when no fragment was set.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
        }
    }

    /**
     * Holds its three ancestors and no bindings of its own; everything a fragment needs comes
     * through them.
     */
    public static final class FragmentComponentImpl extends HiltFragmentComponent {
        public final FragmentComponentImpl fragmentComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public FragmentComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            ActivityComponentImpl activityComponentImplParam, Fragment fragmentParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            // The view-with-fragment builder gets all four ancestors, this fragment component
            // included.
            return new ViewWithFragmentComponentBuilder2(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity component, so lookups from a fragment use the same key map
            // contents and the same retained component. Each call still builds a fresh map and
            // builder through that method.
            return activityComponentImpl.getHiltInternalFactoryFactory();
        }
    }

    /**
     * Builds the component for a view inside a fragment; the view field stays null until set.
     */
    public static final class ViewWithFragmentComponentBuilder2 implements ViewWithFragmentComponentBuilder {
        public View view;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public final FragmentComponentImpl fragmentComponentImpl;

        public ViewWithFragmentComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            ActivityComponentImpl activityComponentImplParam, FragmentComponentImpl fragmentComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
            this.fragmentComponentImpl = fragmentComponentImplParam;
        }

        @Override
        public ViewWithFragmentComponentBuilder2 view(View view) {
            // A null view throws a NullPointerException at once; a later call replaces the earlier
            // view.
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public HiltViewWithFragmentComponent build() {
            // Throws an IllegalStateException naming View when no view was set.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl, view);
        }
    }

    /**
     * Keeps references to its four ancestors and defines no bindings.
     */
    public static final class ViewWithFragmentComponentImpl extends HiltViewWithFragmentComponent {
        public final ViewWithFragmentComponentImpl viewWithFragmentComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public final FragmentComponentImpl fragmentComponentImpl;

        public ViewWithFragmentComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            ActivityComponentImpl activityComponentImplParam, FragmentComponentImpl fragmentComponentImplParam,
            View viewParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
            this.fragmentComponentImpl = fragmentComponentImplParam;
        }
    }

    /**
     * Both inputs are required before build; each stays null until its setter runs.
     */
    public static final class ViewModelComponentBuilder2 implements ViewModelComponentBuilder {
        public SavedStateHandle savedStateHandle;

        public ViewModelLifecycle viewModelLifecycle;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public ViewModelComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
        }

        @Override
        public ViewModelComponentBuilder2 savedStateHandle(SavedStateHandle handle) {
            // A null handle throws a NullPointerException at once; a second call replaces the
            // earlier handle.
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelComponentBuilder2 viewModelLifecycle(
                ViewModelLifecycle viewModelLifecycle) {
            // A null lifecycle throws a NullPointerException at once; a second call replaces the
            // earlier one.
            this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
            return this;
        }

        @Override
        public HiltViewModelComponent build() {
            // The checks run in order, so if both inputs are unset the exception names
            // SavedStateHandle first.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, savedStateHandle, viewModelLifecycle);
        }
    }

    /**
     * Each build makes a new instance holding one SavedStateHandle. The NoteDetail,
     * PublishComment, TopicDetail, TopicSelection and UserProfile cases read that field, so view
     * models created through the same instance receive the same handle.
     */
    public static final class ViewModelComponentImpl extends HiltViewModelComponent {
        public Provider agentViewModelProvider;

        public Provider allFollowsViewModelProvider;

        public Provider appUpdateViewModelProvider;

        public Provider homeDrawerWeatherViewModelProvider;

        public Provider locationPickerViewModelProvider;

        public Provider loginViewModelProvider;

        public Provider mallViewModelProvider;

        public Provider mineViewModelProvider;

        public Provider noteDetailViewModelProvider;

        public Provider notificationSettingsViewModelProvider;

        public Provider personalizedSettingsViewModelProvider;

        public Provider publishCommentViewModelProvider;

        public Provider publishPostViewModelProvider;

        public Provider publishTopicViewModelProvider;

        public Provider publishVideoViewModelProvider;

        public Provider starZoneSearchViewModelProvider;

        public Provider starZoneViewModelProvider;

        public Provider topicDetailViewModelProvider;

        public Provider topicSelectionViewModelProvider;

        public Provider userProfileViewModelProvider;

        public Provider verifyCodeViewModelProvider;

        public Provider videoViewModelProvider;

        public Provider xiedouDescriptionViewModelProvider;

        public Provider xiedouTransactionViewModelProvider;

        public Provider xiedouViewModelProvider;

        public final ViewModelComponentImpl viewModelComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        /**
         * The handle given to every view model case that takes one; it is fixed for the life of
         * this component.
         */
        public final SavedStateHandle savedStateHandle;

        public ViewModelComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.savedStateHandle = savedStateHandleParam;
            // As in the other components, initialize only creates providers; no view model is
            // built until a provider's get is called.
            initialize(savedStateHandleParam, viewModelLifecycleParam);
        }

        /**
         * Each call builds a new WeatherUseCase, while the repository behind it stays the
         * application singleton. Case 18 builds the WeatherRepository declared in
         * WeatherRepository.kt, so the cast holds.
         */
        public final WeatherUseCase viewModelHelper() {
            return new WeatherUseCase((WeatherRepository) applicationComponentImpl.weatherRepository2Provider.get());
        }

        public final void initialize(SavedStateHandle savedStateHandle,
                ViewModelLifecycle viewModelLifecycle) {
            // Unlike the application component, none of these providers is wrapped in DoubleCheck.
            // Ids 0 to 24 follow the alphabetical order of the fields and the map entries, and
            // each must match its case in get.
            this.agentViewModelProvider = new SwitchingProvider<AgentViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
            this.allFollowsViewModelProvider = new SwitchingProvider<AllFollowsViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
            this.appUpdateViewModelProvider = new SwitchingProvider<AppUpdateViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
            this.homeDrawerWeatherViewModelProvider = new SwitchingProvider<HomeDrawerWeatherViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
            this.locationPickerViewModelProvider = new SwitchingProvider<LocationPickerViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
            this.loginViewModelProvider = new SwitchingProvider<LoginViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
            this.mallViewModelProvider = new SwitchingProvider<MallViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
            this.mineViewModelProvider = new SwitchingProvider<MineViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
            this.noteDetailViewModelProvider = new SwitchingProvider<NoteDetailViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
            this.notificationSettingsViewModelProvider = new SwitchingProvider<NotificationSettingsViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
            this.personalizedSettingsViewModelProvider = new SwitchingProvider<PersonalizedSettingsViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
            this.publishCommentViewModelProvider = new SwitchingProvider<PublishCommentViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
            this.publishPostViewModelProvider = new SwitchingProvider<PublishPostViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
            this.publishTopicViewModelProvider = new SwitchingProvider<PublishTopicViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 13);
            this.publishVideoViewModelProvider = new SwitchingProvider<PublishVideoViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 14);
            this.starZoneSearchViewModelProvider = new SwitchingProvider<StarZoneSearchViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 15);
            this.starZoneViewModelProvider = new SwitchingProvider<StarZoneViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 16);
            this.topicDetailViewModelProvider = new SwitchingProvider<TopicDetailViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 17);
            this.topicSelectionViewModelProvider = new SwitchingProvider<TopicSelectionViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 18);
            this.userProfileViewModelProvider = new SwitchingProvider<UserProfileViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 19);
            this.verifyCodeViewModelProvider = new SwitchingProvider<VerifyCodeViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 20);
            this.videoViewModelProvider = new SwitchingProvider<VideoViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 21);
            this.xiedouDescriptionViewModelProvider = new SwitchingProvider<XiedouDescriptionViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 22);
            this.xiedouTransactionViewModelProvider = new SwitchingProvider<XiedouTransactionViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 23);
            this.xiedouViewModelProvider = new SwitchingProvider<XiedouViewModel>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 24);
        }

        @Override
        public Map getHiltViewModelAssistedMap() {
            // Returns an empty map on every call, so no view model here has an entry in it.
            return ImmutableMap.of();
        }

        @Override
        public Map getHiltViewModelMap() {
            // Uses the same keys as ActivityViewModelClassNames, but each value is a provider;
            // looking up a class yields its provider, whose get constructs a new view model. Each
            // call builds a new map over the same 25 provider objects.
            return LazyClassKeyMap.of(ImmutableMap.builderWithExpectedSize(25).put(ViewModelClassNames.agentViewModel, agentViewModelProvider).put(ViewModelClassNames.allFollowsViewModel, allFollowsViewModelProvider).put(ViewModelClassNames.appUpdateViewModel, appUpdateViewModelProvider).put(ViewModelClassNames.homeDrawerWeatherViewModel, homeDrawerWeatherViewModelProvider).put(ViewModelClassNames.locationPickerViewModel, locationPickerViewModelProvider).put(ViewModelClassNames.loginViewModel, loginViewModelProvider).put(ViewModelClassNames.mallViewModel, mallViewModelProvider).put(ViewModelClassNames.mineViewModel, mineViewModelProvider).put(ViewModelClassNames.noteDetailViewModel, noteDetailViewModelProvider).put(ViewModelClassNames.notificationSettingsViewModel, notificationSettingsViewModelProvider).put(ViewModelClassNames.personalizedSettingsViewModel, personalizedSettingsViewModelProvider).put(ViewModelClassNames.publishCommentViewModel, publishCommentViewModelProvider).put(ViewModelClassNames.publishPostViewModel, publishPostViewModelProvider).put(ViewModelClassNames.publishTopicViewModel, publishTopicViewModelProvider).put(ViewModelClassNames.publishVideoViewModel, publishVideoViewModelProvider).put(ViewModelClassNames.starZoneSearchViewModel, starZoneSearchViewModelProvider).put(ViewModelClassNames.starZoneViewModel, starZoneViewModelProvider).put(ViewModelClassNames.topicDetailViewModel, topicDetailViewModelProvider).put(ViewModelClassNames.topicSelectionViewModel, topicSelectionViewModelProvider).put(ViewModelClassNames.userProfileViewModel, userProfileViewModelProvider).put(ViewModelClassNames.verifyCodeViewModel, verifyCodeViewModelProvider).put(ViewModelClassNames.videoViewModel, videoViewModelProvider).put(ViewModelClassNames.xiedouDescriptionViewModel, xiedouDescriptionViewModelProvider).put(ViewModelClassNames.xiedouTransactionViewModel, xiedouTransactionViewModelProvider).put(ViewModelClassNames.xiedouViewModel, xiedouViewModelProvider).build());
        }

        // Creates a new view model instance for the given id on every call.
        public static final class SwitchingProvider<T> implements Provider<T> {
            /**
             * Gives the cases access to the shared singletons.
             */
            public final ApplicationComponentImpl applicationComponentImpl;

            public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            /**
             * Gives the cases the SavedStateHandle and viewModelHelper of the component that
             * created this provider.
             */
            public final ViewModelComponentImpl viewModelComponentImpl;

            public final int id;

            public SwitchingProvider(ApplicationComponentImpl applicationComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl,
                ViewModelComponentImpl viewModelComponentImpl, int id) {
                this.applicationComponentImpl = applicationComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.viewModelComponentImpl = viewModelComponentImpl;
                this.id = id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                // Each case pulls its singletons, already cached, from the application component,
                // and takes the SavedStateHandle stored on this view model component. Constructor
                // arguments are passed by position, so their order must match each constructor's
                // declared order.
                switch (id) {
                    case 0:
                        return (T) new AgentViewModel((AgentRepository) applicationComponentImpl.agentRepositoryProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get());

                    case 1:
                        return (T) new AllFollowsViewModel((ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get());

                    case 2:
                        return (T) new AppUpdateViewModel((AppUpdateRepository) applicationComponentImpl.appUpdateRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 3:
                        // Calls viewModelHelper, so every HomeDrawerWeatherViewModel gets its own
                        // WeatherUseCase; the first one may also trigger the weather repository
                        // chain of cases 18 to 20.
                        return (T) new HomeDrawerWeatherViewModel(viewModelComponentImpl.viewModelHelper(), (ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 4:
                        // Shares the LocationProvider singleton with WeatherRepository and also
                        // receives the application context directly.
                        return (T) new LocationPickerViewModel((LocationProvider) applicationComponentImpl.locationProviderProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

                    case 5:
                        // Takes the same AuthRepository, PhoneTokenStore and DailySmsLimiter
                        // instances as the VerifyCodeViewModel case, plus the shared
                        // PrivacySettingsStore.
                        return (T) new LoginViewModel((AuthRepository) applicationComponentImpl.authRepositoryProvider.get(), (PrivacySettingsStore) applicationComponentImpl.privacySettingsStoreProvider.get(), (PhoneTokenStore) applicationComponentImpl.phoneTokenStoreProvider.get(), (DailySmsLimiter) applicationComponentImpl.dailySmsLimiterProvider.get());

                    case 6:
                        return (T) new MallViewModel((ApiService) applicationComponentImpl.apiServiceProvider.get(), (MiniProgramLauncher) applicationComponentImpl.miniProgramLauncherProvider.get());

                    case 7:
                        // Needs nine singletons. The first MineViewModel can therefore construct
                        // many of them at once, the network chain through ApiService included.
                        return (T) new MineViewModel((TokenStore) applicationComponentImpl.tokenStoreProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get(), (UserStatsRepository) applicationComponentImpl.userStatsRepositoryProvider.get(), (UserRepository) applicationComponentImpl.userRepositoryProvider.get(), (ApiService) applicationComponentImpl.apiServiceProvider.get(), (AttachmentRepository) applicationComponentImpl.attachmentRepositoryProvider.get(), (CollectStateManager) applicationComponentImpl.sharedStateStoreProvider.get(), (WeChatPayHelper) applicationComponentImpl.weChatPayHelperProvider.get(), (MiniProgramLauncher) applicationComponentImpl.miniProgramLauncherProvider.get());

                    case 8:
                        // Ten arguments, with the SavedStateHandle last; its singletons include
                        // the shared PlayerPool and the CollectStateManager held in
                        // sharedStateStoreProvider.
                        return (T) new NoteDetailViewModel((ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (MainRepository) applicationComponentImpl.videoRepositoryProvider.get(), (ApiService) applicationComponentImpl.apiServiceProvider.get(), (WeChatShareHelper) applicationComponentImpl.weChatShareHelperProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get(), (CollectStateManager) applicationComponentImpl.sharedStateStoreProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get(), (PlayerPool) applicationComponentImpl.playerPoolProvider.get(), (MiniProgramLauncher) applicationComponentImpl.miniProgramLauncherProvider.get(), viewModelComponentImpl.savedStateHandle);

                    case 9:
                        return (T) new NotificationSettingsViewModel((PrivacySettingsStore) applicationComponentImpl.privacySettingsStoreProvider.get());

                    case 10:
                        return (T) new PersonalizedSettingsViewModel((PrivacySettingsStore) applicationComponentImpl.privacySettingsStoreProvider.get());

                    case 11:
                        // Here the SavedStateHandle is the first argument rather than the last.
                        return (T) new PublishCommentViewModel(viewModelComponentImpl.savedStateHandle, (ApiService) applicationComponentImpl.apiServiceProvider.get(), (AttachmentRepository) applicationComponentImpl.attachmentRepositoryProvider.get());

                    case 12:
                        return (T) new PublishPostViewModel((AttachmentRepository) applicationComponentImpl.attachmentRepositoryProvider.get(), (ApiService) applicationComponentImpl.apiServiceProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get());

                    case 13:
                        return (T) new PublishTopicViewModel((AttachmentRepository) applicationComponentImpl.attachmentRepositoryProvider.get(), (ApiService) applicationComponentImpl.apiServiceProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get());

                    case 14:
                        // The first PublishVideoViewModel builds CosUploader if needed, which
                        // pulls in ApiService and the shared OkHttpClient.
                        return (T) new PublishVideoViewModel((CosUploader) applicationComponentImpl.cosUploaderProvider.get(), (AttachmentRepository) applicationComponentImpl.attachmentRepositoryProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get(), (ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 15:
                        return (T) new StarZoneSearchViewModel((ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get());

                    case 16:
                        // Shares the ForumRepository, CollectStateManager, FlagStateStore and
                        // PlayerPool singletons with the NoteDetail and Video cases.
                        return (T) new StarZoneViewModel((ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (InterestPreferences) applicationComponentImpl.interestPreferencesProvider.get(), (CollectStateManager) applicationComponentImpl.sharedStateStoreProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get(), (PlayerPool) applicationComponentImpl.playerPoolProvider.get());

                    case 17:
                        // The SavedStateHandle comes last, after three singletons.
                        return (T) new TopicDetailViewModel((ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (ApiService) applicationComponentImpl.apiServiceProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get(), viewModelComponentImpl.savedStateHandle);

                    case 18:
                        // Takes only ApiService and the handle.
                        return (T) new TopicSelectionViewModel((ApiService) applicationComponentImpl.apiServiceProvider.get(), viewModelComponentImpl.savedStateHandle);

                    case 19:
                        // The handle is the last of four arguments.
                        return (T) new UserProfileViewModel((ApiService) applicationComponentImpl.apiServiceProvider.get(), (ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get(), viewModelComponentImpl.savedStateHandle);

                    case 20:
                        // Mirrors the LoginViewModel case minus the privacy store, so the two
                        // screens share the same auth, token and limiter objects.
                        return (T) new VerifyCodeViewModel((AuthRepository) applicationComponentImpl.authRepositoryProvider.get(), (PhoneTokenStore) applicationComponentImpl.phoneTokenStoreProvider.get(), (DailySmsLimiter) applicationComponentImpl.dailySmsLimiterProvider.get());

                    case 21:
                        // Nine singletons, among them both share helpers, the shared PlayerPool
                        // and the MainRepository from videoRepositoryProvider.
                        return (T) new VideoViewModel((MainRepository) applicationComponentImpl.videoRepositoryProvider.get(), (ForumRepository) applicationComponentImpl.forumRepositoryProvider.get(), (AttachmentRepository) applicationComponentImpl.attachmentRepositoryProvider.get(), (FlagStateStore) applicationComponentImpl.flagStateStoreProvider.get(), (PlayerPool) applicationComponentImpl.playerPoolProvider.get(), (WeChatShareHelper) applicationComponentImpl.weChatShareHelperProvider.get(), (QqShareHelper) applicationComponentImpl.qqShareHelperProvider.get(), (MiniProgramLauncher) applicationComponentImpl.miniProgramLauncherProvider.get(), (UserStore) applicationComponentImpl.userStoreProvider.get());

                    case 22:
                        // Needs only ApiService; the XiedouTransaction case below is wired the
                        // same way.
                        return (T) new XiedouDescriptionViewModel((ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 23:
                        return (T) new XiedouTransactionViewModel((ApiService) applicationComponentImpl.apiServiceProvider.get());

                    case 24:
                        // Combines ApiService with the shared TokenStore, UserRepository and
                        // WeChatPayHelper.
                        return (T) new XiedouViewModel((ApiService) applicationComponentImpl.apiServiceProvider.get(), (TokenStore) applicationComponentImpl.tokenStoreProvider.get(), (UserRepository) applicationComponentImpl.userRepositoryProvider.get(), (WeChatPayHelper) applicationComponentImpl.weChatPayHelperProvider.get());
                }
                // Ids 0 to 24 each have a case and initialize uses no others, so this runs only
                // for an id outside that range.
                throw new AssertionError(this.id);
            }
        }

        // Keys of the view model map: fully qualified view model class names.
        public abstract static class ViewModelClassNames {
            /**
             * These entries repeat ActivityViewModelClassNames one for one; a renamed or added
             * view model needs both classes, both maps, a provider field and a switch case updated
             * together.
             */
            public static String agentViewModel = "com.renlavo.xer.feature.agent.AgentViewModel";

            public static String allFollowsViewModel = "com.renlavo.xer.feature.starzone.AllFollowsViewModel";

            public static String appUpdateViewModel = "com.renlavo.xer.ui.AppUpdateViewModel";

            public static String homeDrawerWeatherViewModel = "com.renlavo.xer.feature.video.HomeDrawerWeatherViewModel";

            public static String locationPickerViewModel = "com.renlavo.xer.feature.location.LocationPickerViewModel";

            public static String loginViewModel = "com.renlavo.xer.feature.auth.LoginViewModel";

            public static String mallViewModel = "com.renlavo.xer.feature.mall.MallViewModel";

            public static String mineViewModel = "com.renlavo.xer.ui.MineViewModel";

            public static String noteDetailViewModel = "com.renlavo.xer.feature.starzone.NoteDetailViewModel";

            public static String notificationSettingsViewModel = "com.renlavo.xer.mine.NotificationSettingsViewModel";

            public static String personalizedSettingsViewModel = "com.renlavo.xer.mine.PersonalizedSettingsViewModel";

            public static String publishCommentViewModel = "com.renlavo.xer.feature.starzone.PublishCommentViewModel";

            public static String publishPostViewModel = "com.renlavo.xer.feature.publish.PublishPostViewModel";

            public static String publishTopicViewModel = "com.renlavo.xer.feature.publish.topic.PublishTopicViewModel";

            public static String publishVideoViewModel = "com.renlavo.xer.feature.publish.PublishVideoViewModel";

            public static String starZoneSearchViewModel = "com.renlavo.xer.feature.starzone.StarZoneSearchViewModel";

            public static String starZoneViewModel = "com.renlavo.xer.feature.starzone.StarZoneViewModel";

            public static String topicDetailViewModel = "com.renlavo.xer.feature.starzone.TopicDetailViewModel";

            public static String topicSelectionViewModel = "com.renlavo.xer.feature.publish.TopicSelectionViewModel";

            public static String userProfileViewModel = "com.renlavo.xer.feature.starzone.UserProfileViewModel";

            public static String verifyCodeViewModel = "com.renlavo.xer.feature.auth.VerifyCodeViewModel";

            public static String videoViewModel = "com.renlavo.xer.feature.video.VideoViewModel";

            public static String xiedouDescriptionViewModel = "com.renlavo.xer.feature.xiedou.XiedouDescriptionViewModel";

            public static String xiedouTransactionViewModel = "com.renlavo.xer.feature.xiedou.XiedouTransactionViewModel";

            public static String xiedouViewModel = "com.renlavo.xer.feature.xiedou.XiedouViewModel";
        }
    }

    /**
     * Builds a view component under an activity without a fragment; the view field stays null
     * until set.
     */
    public static final class ViewComponentBuilder2 implements ViewComponentBuilder {
        public View view;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public ViewComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            ActivityComponentImpl activityComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
        }

        @Override
        public ViewComponentBuilder2 view(View view) {
            // A null view throws a NullPointerException at once; a later call replaces the earlier
            // view.
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public HiltViewComponent build() {
            // Throws an IllegalStateException naming View when no view was set.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl, view);
        }
    }

    /**
     * Keeps references to its three ancestors and defines no bindings of its own.
     */
    public static final class ViewComponentImpl extends HiltViewComponent {
        public final ViewComponentImpl viewComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        public final ActivityComponentImpl activityComponentImpl;

        public ViewComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            ActivityRetainedComponentImpl activityRetainedComponentImplParam,
            ActivityComponentImpl activityComponentImplParam, View viewParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
            this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
            this.activityComponentImpl = activityComponentImplParam;
        }
    }

    /**
     * Builds a service component directly under the application component; the service field stays
     * null until set.
     */
    public static final class ServiceComponentBuilder2 implements ServiceComponentBuilder {
        public Service service;

        public final ApplicationComponentImpl applicationComponentImpl;

        public ServiceComponentBuilder2(ApplicationComponentImpl applicationComponentImplParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
        }

        @Override
        public ServiceComponentBuilder2 service(Service service) {
            // A null service throws a NullPointerException at once; a later call replaces the
            // earlier service.
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public HiltServiceComponent build() {
            // Throws an IllegalStateException naming Service when no service was set.
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceComponentImpl(applicationComponentImpl, service);
        }
    }

    /**
     * Holds only the application component, so a service can reach the singletons and nothing
     * activity-scoped.
     */
    public static final class ServiceComponentImpl extends HiltServiceComponent {
        public final ServiceComponentImpl serviceComponentImpl = this;

        public final ApplicationComponentImpl applicationComponentImpl;

        public ServiceComponentImpl(ApplicationComponentImpl applicationComponentImplParam,
            Service serviceParam) {
            this.applicationComponentImpl = applicationComponentImplParam;
        }
    }
}
