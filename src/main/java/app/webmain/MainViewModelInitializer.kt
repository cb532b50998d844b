/*
 * Supplies the factory that MainFragment's activityViewModels uses to build NavigationViewModel.
 */
package app.webmain

import androidx.lifecycle.ViewModelProvider
import app.navigation.NavigationViewModel

object MainViewModelInitializer : Function0<ViewModelProvider.Factory> {
	override fun invoke(): ViewModelProvider.Factory = NavigationViewModel.Factory()
}
