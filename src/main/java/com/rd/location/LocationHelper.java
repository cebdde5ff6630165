/*
 * Gets a location once. It tries each enabled provider's last known fix and, if none has one, asks
 * the first enabled provider for a single update on the main looper. The chosen fix is
 * reverse-geocoded inside a TaskRunner job and handed to the callback with longitude first.
 */
package com.rd.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.rd.util.TaskRunner;

import java.util.List;

/**
 * 取一次当前位置（经纬度和地址），结果交给回调
 */
public final class LocationHelper {

	public interface LocationCallback {
		void onLocation(double longitude, double latitude, String address);
	}

	private final Context context;
	/**
	 * Read only when the job in report finishes; a null callback means the result is dropped.
	 */
	private LocationCallback callback;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true limits the list to enabled providers.
		List<String> providers = manager.getProviders(true);
		for (String provider : providers) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				report(last);
				// The first provider with any cached fix wins, however old that fix is.
				return;
			}
		}
		// With no enabled provider, nothing is reported at all.
		if (!providers.isEmpty()) {
			manager.requestSingleUpdate(providers.get(0), new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					report(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		}
	}

	private void report(final Location location) {
		TaskRunner.execute(new Runnable() {
			public void run() {
				// Stays empty when geocoding throws or finds no address line.
				String address = "";
				try {
					// Asks for at most one address for this fix.
					List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
						address = found.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					// Longitude comes before latitude here, the reverse of the Geocoder call
					// above.
					callback.onLocation(location.getLongitude(), location.getLatitude(), address);
				}
			}
		});
	}
}
