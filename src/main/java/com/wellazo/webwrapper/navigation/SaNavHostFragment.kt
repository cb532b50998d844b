/*
 * A NavHostFragment that also registers a SaFragmentNavigator, built from its context, child
 * fragment manager and container id, on its NavController.
 */
package com.wellazo.webwrapper.navigation

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import navigators.SaFragmentNavigator

internal class SaNavHostFragment : NavHostFragment() {

    override fun onCreateNavController(navController: NavController) {
        super.onCreateNavController(navController)
        // This runs after the superclass call, so the navigator is added to the provider the base
        // class has already set up.
        navController.navigatorProvider +=
            SaFragmentNavigator(requireContext(), childFragmentManager, id)
    }
}
