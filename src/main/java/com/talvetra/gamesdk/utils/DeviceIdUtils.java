/*
 * Derives a device identifier and keeps an encoded copy in a file named "xxxo" under the directory
 * from FileUtils.getExternalFileDir. generateDeviceUuid builds a name-based UUID from ANDROID_ID,
 * then the telephony device id, then a string built from Build field lengths, in that order, and
 * falls back to a random UUID. The constructor deletes a file named "xxxa" if it exists and
 * rewrites the stored id, then initDeviceId writes the file only when it is empty or missing.
 * getDeviceIdFile decodes the stored copy, while getDeviceIdSP regenerates the id; both append the
 * app key.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtils {
	private Context context = null;
	private Log4Android log = new Log4Android();
	private UUID deviceUuid = null;

	
	public DeviceIdUtils( Context context) {
		this.context = context;
		File file = FileUtils.getExternalFileDir();
		if (file != null) {
			File files = new File(file, "xxxa");
			if (files.exists()) {
				files.delete();
				saveDeviceIdFile(generateDeviceUuid());
			}
		}
		initDeviceId();
	}


	private String generateDeviceUuid() {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		log.i("androidId======" + androidId);
		try {
			// ANDROID_ID is skipped when it is empty or equal to this fixed value, and the
			// telephony device id is tried next.
			if (StringUtils.isEmpty(androidId)
					|| "9774d56d682e549c".equals(androidId)) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tm.getDeviceId();
				log.i("deviceId======" + deviceId);
				if (StringUtils.isEmpty(deviceId)) {
					String uid = buildFallbackDeviceId();
					log.i("uid=====" + uid);
					if (!StringUtils.isEmpty(uid)){
						deviceUuid =  UUID.nameUUIDFromBytes(uid.getBytes("UTF-8"));
					} else {
						// A random UUID changes on every call, so only the copy saved to the file
						// stays the same across calls.
						deviceUuid = UUID.randomUUID();
					}
				} else {
					deviceUuid =  UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8"));
				}

			} else {
				deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this checked exception is rethrown unchecked.
			throw new RuntimeException(e);
		}
		return deviceUuid.toString();
	}

	private void initDeviceId() {
		String deviceId = generateDeviceUuid();
		String deviceIdFile = readDeviceIdFile();
		log.i("保存deviceid===deviceId=" + deviceId + ",deviceIdFile="
				+ deviceIdFile);
		// An existing non-empty file is never overwritten here; the id is saved only when the read
		// returns empty or null.
		if (StringUtils.isEmpty(deviceIdFile)) {
			saveDeviceIdFile(deviceId);
		}
	}

	

	public String getDeviceIdFile() {
		String deviceId = readDeviceIdFile();
		log.i("获取deviceId后，调用解密方法" + deviceId);
		String deviceIdFile = "";
		if(StringUtils.isEmpty(deviceId)){
			deviceIdFile = "";
		}else{
			// Key 19 matches the one used by L1Encrypt in saveDeviceIdFile.
			deviceIdFile = Utils.L1Decrypt(deviceId, 19);
		}
		log.i("file id===" + deviceIdFile);
		// When nothing is stored, the result is just the app key.
		return deviceIdFile + MDKAuthentication.defaultAuthentication().getAppKey();
	}

	public String getDeviceIdSP() {
		// Recomputed on every call rather than read from the file.
		return (generateDeviceUuid() + MDKAuthentication.defaultAuthentication().getAppKey());
	}


	private void saveDeviceIdFile(String deviceUuidStr) {
		File file = FileUtils.getExternalFileDir();
		if (file != null) {
			File files = new File(file, "xxxo");
			try {
				// An IOException is only printed, and the id is then not saved.
				String str = Utils.L1Encrypt(deviceUuidStr, 19);
				FileUtils.writeStr(files, str);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String readDeviceIdFile() {
		File file = FileUtils.getExternalFileDir();
		if (file != null) {
			File files = new File(file, "xxxo");
			try {
				log.i("获取之前str+ " + files.getPath());
				String str = FileUtils.readStr(files);
				log.i(str + "  str+ " + files.getPath());
				// Non-empty contents of any length other than 72 are replaced with a freshly
				// generated id and read again. Empty contents are returned unchanged, and a
				// missing file gives null.
				if((!StringUtils.isEmpty(str)) && str.length()!= 72){
					files.delete();
					saveDeviceIdFile(generateDeviceUuid());
					str = FileUtils.readStr(files);
				}
				return str;
			} catch (IOException e) {
				log.i("IOException");
				e.printStackTrace();
			}
		}
		// Returns null when external storage is not writable or the read throws.
		return null;
	}

	private String buildFallbackDeviceId() {
		// "1602" is followed by thirteen digits, each the last digit of one Build field's length;
		// for example, a BRAND of "google" (length 6) adds the digit 6.
		String m_szDevIDShort = "1602"
				+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);
		if (StringUtils.isEmpty(m_szDevIDShort)) {
			m_szDevIDShort = "";
		}
		return m_szDevIDShort;
	}

}
