/*
 * Shows a splash image chosen by account type and screen orientation, and starts a blink animation
 * on it. onCreateView inflates the layout and calls showSplashScreen. onConfigurationChanged calls
 * it again so that the artwork matches the new orientation.
 */
package sa.quarevex;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.wellazo.webwrapper.R;

import sa.galralio.User;

public class SplashFragment extends Fragment {
	
	private ImageView splashScreen;

	private static final String TAG = SplashFragment.class.getSimpleName()
			.toString();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.splash_screen, container, false);
        splashScreen = (ImageView) mRootView.findViewById(R.id.splash_img);
        showSplashScreen();
        return mRootView;
    }
    
    private void showSplashScreen(){
    	if (User.getInstance().isProUser()) {
					       		
        		// Pro users get the pro artwork; landscape picks the _land drawable and any other
        		// orientation the portrait one.
        		splashScreen.setImageResource(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.ic_intro_pro_land : R.drawable.ic_intro_pro);
        	}
    	else{
    		splashScreen.setImageResource(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.ic_intro_land : R.drawable.ic_intro);
    	}
    	
    	// The animation restarts each time an image is chosen, including after a rotation.
    	Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_blink);
		splashScreen.startAnimation(fadeOut);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showSplashScreen();
	}
}
