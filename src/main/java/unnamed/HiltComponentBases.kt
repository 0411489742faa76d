package unnamed

import com.renlavo.xer.MainActivity
import com.renlavo.xer.XerApplication
import com.renlavo.xer.mine.WebViewActivity
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.components.ViewWithFragmentComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.components.SingletonComponent
import dagger.hilt.internal.GeneratedComponent

/*
 * The bases of the component tree written out in XerHiltComponents.java. Each one is the Hilt
 * component interface plus the hilt-android runtime's entry points that its level answers:
 * EntryPoints.get(...) on the application, an activity's component manager or a view model
 * component casts the component to these interfaces. XerHiltComponents implements the members.
 */

/** Root: singletons; builds activity-retained and service components. */
abstract class HiltSingletonComponent : SingletonComponent, GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    abstract fun injectXerApplication(application: XerApplication)
}

/** Outlives configuration changes; builds the activity components. */
abstract class HiltActivityRetainedComponent : ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint

/**
 * One per activity: injects the @AndroidEntryPoint activities and hands out the view model keys
 * and builder that HiltViewModelFactory / DefaultViewModelFactories read.
 */
abstract class HiltActivityComponent : ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint {

    abstract fun inject(activity: MainActivity)

    abstract fun inject(activity: WebViewActivity)
}

abstract class HiltFragmentComponent : FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint

abstract class HiltViewComponent : ViewComponent, GeneratedComponent

abstract class HiltViewWithFragmentComponent : ViewWithFragmentComponent, GeneratedComponent

/** One per view model: the class-keyed map of view model providers. */
abstract class HiltViewModelComponent : ViewModelComponent, GeneratedComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint

abstract class HiltServiceComponent : ServiceComponent, GeneratedComponent
