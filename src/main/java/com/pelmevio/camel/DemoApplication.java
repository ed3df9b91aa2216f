/*
 * Sets up process-wide state when the app starts: version code, display density and width, the
 * image loader, the stored chat login and the device location. Location and address live in static
 * fields that setLocation overwrites on each fix. It starts from the last known fix of every
 * enabled provider and then follows their updates on the main looper. The login methods pass
 * straight through to CamelHXSDKHelper. showToast uses the instance kept by onCreate, so it only
 * works once onCreate has run.
 */
package com.pelmevio.camel;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.pelmevio.camel.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: display metrics, the device's last known place, toasts and the chat login.
 */
public class DemoApplication extends Application {

	/**
	 * Set in onCreate and null before it; showToast and getInstance depend on it.
	 */
	private static DemoApplication instance;

	public static int versionCode;
	public static float density;
	public static int screenWidth;
	public static double longitude;
	public static double latitude;
	/**
	 * Starts empty and changes only when a geocoder lookup returns at least one address.
	 */
	public static String addr = "";

	/** Group members by group id, filled by the group screens. */
	public HashMap<String, ArrayList<User>> memberHash = new HashMap<String, ArrayList<User>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 1 when the package cannot be found.
			versionCode = 1;
		}
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The check keeps a second init from running if the loader was already set up in this
		// process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// Opens the chat preferences; isLogin, setUserName, setPassword and logout all need this
		// to have run.
		CamelHXSDKHelper.getInstance().onInit(this);
		updateLocation();
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * Takes the device's last known location and follows its updates.
	 */
	public void updateLocation() {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers. Each one with a fix calls
			// setLocation in turn, so the last such provider in the list sets the starting place.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					setLocation(location);
				}
				// Updates come at most every 60000 ms and only after a move of 100 metres, and
				// they are delivered on the main looper.
				manager.requestLocationUpdates(provider, 60 * 1000, 100, this::setLocation, Looper.getMainLooper());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps the place and, through the Geocoder, its address. */
	private void setLocation(Location location) {
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		try {
			// Asks for at most one address. A null or empty list leaves addr unchanged, while
			// longitude and latitude are already updated.
			List<Address> addresses = new Geocoder(this).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder text = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					text.append(address.getAddressLine(i));
				}
				addr = text.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(String text) {
		Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
	}

	public boolean isLogin() {
		return CamelHXSDKHelper.getInstance().isLogined();
	}

	public void setUserName(String username) {
		CamelHXSDKHelper.getInstance().setHXId(username);
	}

	public void setPassword(String pwd) {
		CamelHXSDKHelper.getInstance().setPassword(pwd);
	}

	public void logout(EMCallBack callback) {
		CamelHXSDKHelper.getInstance().logout(callback);
	}
}
