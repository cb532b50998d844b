package app.webmain;

import androidx.lifecycle.MutableLiveData;

public interface NavigationProvider {
    int INITIAL_STATE = 0;

    MutableLiveData getLiveData();
}
