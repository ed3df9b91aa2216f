/*
 * Works out the device UUID once, in the constructor. A string already stored in SharedPreferences
 * wins. Otherwise a name-based UUID from ANDROID_ID, or a random one, is made and stored, so every
 * later instance returns the same value.
 */
package com.pelmevio.camel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this device, kept in SharedPreferences once made. It is made from ANDROID_ID when
 * there is one, otherwise at random.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			// UUID.fromString throws IllegalArgumentException if the stored string is not a UUID.
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidId)) {
				// nameUUIDFromBytes gives a version 3 UUID, so the same ANDROID_ID always maps to
				// the same UUID.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
			} else {
				uuid = UUID.randomUUID();
			}
			// commit writes synchronously, so the value is saved before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
