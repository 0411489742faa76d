package unnamed

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.renlavo.xer.MainActivity
import com.renlavo.xer.mine.WebViewActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Base of the app's activities (MainActivity, WebViewActivity, FilePreviewActivity). It holds the
 * activity's component (built from the application's XerHiltComponents through hilt-android's
 * ActivityComponentManager), injects the activity's @Inject fields as soon as a context is
 * available (before onCreate), and gives the activity the Hilt view model factory, so
 * `hiltViewModel()` / `viewModels()` build view models from the component's map.
 */
abstract class BaseActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    private val componentManager: ActivityComponentManager by lazy { ActivityComponentManager(this) }

    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    private fun inject() {
        if (injected) return
        injected = true
        val component = generatedComponent() as HiltActivityComponent
        when (this) {
            is MainActivity -> component.inject(this)
            is WebViewActivity -> component.inject(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = componentManager.savedStateHandleHolder
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
        savedStateHandleHolder = holder
    }

    override fun onDestroy() {
        super.onDestroy()
        savedStateHandleHolder?.clear()
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
