/*
 * Gives callers access to a MutableLiveData through this interface.
 */
package app.webmain;

import androidx.lifecycle.MutableLiveData;

public interface NavigationProvider {
    MutableLiveData getLiveData();
}
