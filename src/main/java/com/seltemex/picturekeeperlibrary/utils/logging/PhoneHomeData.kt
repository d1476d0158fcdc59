/*
 * Collects device, account and usage data as typed key/value pairs, mirrors most of them to
 * Firebase Crashlytics custom keys, and posts them as a URL-encoded form. The single shared
 * instance runs initializeValues from its init block, which fills four maps (boolean, string,
 * float and integer) with defaults and with values read from prefs, App, Build and the network
 * helpers. Callers then update entries through the typed setters. send refreshes a few strings and
 * queues an upload on a one-thread executor. The worker flattens the maps into one body, and
 * executePost sends it over HttpURLConnection and logs the result.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appVersionNumber
import com.seltemex.picturekeeperlibrary.utils.isConnectedToWiFi
import com.seltemex.picturekeeperlibrary.utils.wifiIpAddress
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The constructor is private, so the companion's instance is the only object, and every caller
 * shares the same maps, executor and Crashlytics handle.
 */
class PhoneHomeData private constructor() {

	/**
	 * Flag values end up in the body as "1" or "0". Unlike the other three maps this one is
	 * public, so outside code can read or replace it. Each map is nullable, and its setter
	 * recreates it when it finds null.
	 */
	var boolDataEntries: MutableMap<String, Boolean>? = HashMap()
	/**
	 * Values may be null. Such entries stay in the map but produce no key=value pair in the posted
	 * body.
	 */
	private var stringDataEntries: MutableMap<String, String?>? = HashMap()
	private var floatDataEntries: MutableMap<String, Float>? = HashMap()
	private var integerDataEntries: MutableMap<String, Int>? = HashMap()
	/**
	 * A pool of one thread runs queued uploads one after another, in the order send queued them.
	 */
	private val executorService = Executors.newFixedThreadPool(1)
	/**
	 * Shared Crashlytics handle. The setters copy values here so they appear as custom keys on
	 * crash reports.
	 */
	private val crashlytics = FirebaseCrashlytics.getInstance()

	/**
	 * Stores the value under key, replacing any earlier value for that key, and mirrors it to
	 * Crashlytics.
	 */
	fun setStringValue(key: String, value: String?) {
		if (stringDataEntries == null) {
			stringDataEntries = HashMap()
		}
		stringDataEntries!![key] = value
		// Null values and the email, session id and device IP keys are kept out of Crashlytics.
		// They still reach the posted body, because the map entry above is written in every case.
		if (value != null && key != kPhoneHomeEmailAddressKey && key != kPhoneHomeSessionIDKey && key != kPhoneHomeDeviceIPKey) {
			crashlytics.setCustomKey(key, value)
		}
	}

	fun setBoolValue(key: String, value: Boolean) {
		if (boolDataEntries == null) {
			boolDataEntries = HashMap()
		}
		boolDataEntries!![key] = value
		// The boolean, float and integer setters mirror every value to Crashlytics with no key
		// exclusions.
		crashlytics.setCustomKey(key, value)
	}

	fun setFloatValue(key: String, value: Float) {
		if (floatDataEntries == null) {
			floatDataEntries = HashMap()
		}
		floatDataEntries!![key] = value
		crashlytics.setCustomKey(key, value)
	}

	fun setIntegerValue(key: String, value: Int) {
		if (integerDataEntries == null) {
			integerDataEntries = HashMap()
		}
		integerDataEntries!![key] = value
		crashlytics.setCustomKey(key, value)
	}

	/**
	 * Builds the failure_info text from the current backup mode and the removable drive names
	 * recorded in prefs. It runs at init and again on every send, so the value reflects the state
	 * at send time.
	 */
	private fun getFailureInfoData(): String {
		// "MANUAL" is used whenever App.isManualBackup is set. Otherwise the text is whatever
		// prefs.defaultFileSystem renders through toString.
		val backupType = if (App.isManualBackup) "MANUAL" else prefs.defaultFileSystem.toString()
		return "Device backup type: $backupType; Removable drives: ${prefs.removableDriveNamesDetectedList}"
	}

	/**
	 * Replaces all four maps with empty ones before repopulating them, so entries set earlier are
	 * dropped. Sizes and counts restart at zero and most click flags at false.
	 */
	private fun initializeValues() {
		boolDataEntries = HashMap()
		stringDataEntries = HashMap()
		floatDataEntries = HashMap()
		integerDataEntries = HashMap()
		val date = Date()
		// The pattern yields 15 digits: two each for month, day, year, hour, minute and second,
		// then three for milliseconds. Locale.US keeps the digits ASCII whatever the device
		// locale.
		val sdf = SimpleDateFormat("MMddyyHHmmssSSS", Locale.US)
		val formattedDate = sdf.format(date)
		val oneSignalId = prefs.oneSignalId
		// take(4) returns fewer characters, unpadded, when oneSignalId is shorter. An id of "ab"
		// gives "ab" followed by the 15-digit stamp.
		setStringValue(kPhoneHomeSessionIDKey, oneSignalId.take(4) + formattedDate)
		// Ids of four characters or fewer are replaced by "????" here. send later overwrites this
		// key with the raw prefs.oneSignalId without that length check.
		setStringValue(kPhoneHomeUdidKey, if (oneSignalId.length <= 4) "????" else oneSignalId)
		setStringValue(kPhoneHomeFailureInfo, getFailureInfoData())
		setStringValue(kPhoneHomeOSKey, "Android")
		setStringValue(kPhoneHomeOSVersionKey, Build.VERSION.RELEASE)
		setStringValue(kPhoneHomeDeviceMakeKey, Build.MANUFACTURER)
		setStringValue(kPhoneHomeDeviceModelKey, App.deviceName + " / " + Build.MODEL + " / " + Build.PRODUCT)
		// Reuses formattedDate, so the timestamp matches the digits embedded in the session id.
		setStringValue(kPhoneHomeDeviceTimestampKey, formattedDate)
		setStringValue(kPhoneHomeDeviceIPKey, wifiIpAddress())
		setStringValue(kPhoneHomeAppVersionNumberKey, appVersionNumber)
		setStringValue(kPhoneHomeEmailAddressKey, prefs.user.email)
		setFloatValue(kPhoneHomePhotoCollectionSizeKey, 0f)
		setFloatValue(kPhoneHomeVideoCollectionSizeKey, 0f)
		setFloatValue(kPhoneHomeTotalCollectionSizeKey, 0f)
		setFloatValue(kPhoneHomeDriveSizeKey, 0f)
		setIntegerValue(kPhoneHomePhotoCollectionCountKey, 0)
		setIntegerValue(kPhoneHomeVideoCollectionCountKey, 0)
		setIntegerValue(kPhoneHomeContactsCountKey, 0)
		setIntegerValue(kPhoneHomeNumberOfAppLaunchesKey, prefs.numberOfAppLaunches)
		// Reports only the count of entries in the previously used backup device list, not their
		// contents.
		setIntegerValue(kPhoneHomeDrivesBackedUpToKey, prefs.getDevicesPreviouslyUsedForBackupsList().size)
		setIntegerValue(kPhoneHomeDevicesBackedUpToDriveKey, 0)
		setIntegerValue(number_of_files_selected_to_backup, 0)
		// True only when the stored launch counter is exactly 1, the same counter reported under
		// number_of_app_launches.
		setBoolValue(kPhoneHomeIsFirstLaunchKey, prefs.numberOfAppLaunches == 1)
		setBoolValue(kPhoneHomeIsConnectedToWiFi, isConnectedToWiFi())
		setBoolValue(kPhoneHomeIsCreateAccountClickedKey, false)
		setBoolValue(kPhoneHomeIsAccountCreatedKey, false)
		setBoolValue(kPhoneHomeIsSignInClickedKey, false)
		setBoolValue(kPHoneHomeIsSignInSuccessfulKey, false)
		setBoolValue(kPhoneHomeIsUserSignedInKey, false)
		setBoolValue(kPhoneHomeIsOptionsClickedKey, false)
		setBoolValue(kPhoneHomeIsHomeClickedKey, false)
		setBoolValue(kPhoneHomeIsBuyConnectDriveClickedKey, false)
		setBoolValue(kPhoneHomeIsDownloadHelperClickedKey, false)
		setBoolValue(kPhoneHomeIsBackupOptionsClickedKey, false)
		setBoolValue(kPhoneHomeIsHelpClickedKey, false)
		setBoolValue(kPhoneHomeIsResetClickedKey, false)
		setBoolValue(kPhoneHomeIsSignOutClickedKey, false)
		setBoolValue(kPhoneHomeIsDriveBackupSelectedKey, false)
		setBoolValue(kPhoneHomeIsDriveStartBackupClickedKey, false)
		setBoolValue(kPhoneHomeIsPKDriveConnectedKey, false)
		setBoolValue(kPhoneIsDriveSwitchLocationClickedKey, false)
		setBoolValue(kPhoneHomeIsDriveRemovedBeforeBackupCompleteKey, false)
		setBoolValue(kPhoneHomeIsDriveResetSuccessfulKey, false)
		setBoolValue(kPhoneHomeIsRestoreClickedKey, false)
		setBoolValue(kPhoneHomeIsRestorePhotosEnabledKey, false)
		setBoolValue(kPhoneHomeIsRestoreVideosEnabledKey, false)
		setBoolValue(kPhoneHomeIsRestoreContactsEnabledKey, false)
		setBoolValue(kPhoneHomeIsRestoreFileTypesOKClikedKey, false)
		setBoolValue(kPhoneHomeIsRestoreDeviceOKClikedKey, false)
		setBoolValue(kPhoneHomeIsDriveFullKey, false)
		setBoolValue(kPhoneHomeIsHelperRequestedKey, false)
		setBoolValue(kPhoneHomeIsHelperResendClickedKey, false)
		setBoolValue(kPhoneHomeIsHelperMoreInfoClickedKey, false)
		setBoolValue(kPhoneHomeIsHelperGotItClickedKey, false)
		setBoolValue(kPhoneHomeIsWifiStartBackupClickedKey, false)
		setBoolValue(kPhoneHomeIsWifiResetSuccessfulKey, false)
		setBoolValue(kPhoneHomeIsWifiSwitchLocationClickedKey, false)
		setBoolValue(kPhoneHomeIsVideoBackupEnabledKey, prefs.isVideoBackupEnabled)
		// The photo library flag always starts true, while the video and contacts flags copy the
		// current preference values.
		setBoolValue(kPhoneHomeIsPhotoLibraryEnabledKey, true)
		setBoolValue(kPhoneHomeIsFullBackupEnabledKey, false)
		setBoolValue(kPhoneHomeIsContactsEnabledKey, prefs.isContactsBackupEnabled)
		setBoolValue(kPhoneHomeIsBackupCanceledKey, false)
		setBoolValue(kPhoneHomeIsBackupCompleteKey, false)
		setBoolValue(kPhoneHomeIsGoHomeClickedKey, false)
		setBoolValue(kPhoneHomeIsDoneSwitchLocationClickedKey, false)
		setBoolValue(kPhoneHomeIsSetBackupReminderClickedKey, false)
		setBoolValue(kPhoneHomeIsReferFriendClickedKey, false)
		setBoolValue(kPhoneHomeIsDownloadMobileHelperClickedKey, false)
		setBoolValue(kPhoneHomeUnsupportedDevice, false)
		setBoolValue(is_wifi_backup_enabled, false)
		setBoolValue(is_view_files_clicked, false)
		setBoolValue(is_select_all_clicked, false)
		setBoolValue(is_unselect_all_clicked, false)
		setBoolValue(is_copy_to_phone_clicked, false)
		setBoolValue(is_view_drive_info_clicked, false)
		setBoolValue(is_delete_clicked, false)
		setBoolValue(is_selected_files_button_clicked, false)
		setBoolValue(is_clear_selection_clicked, false)
		setBoolValue(is_view_selected_items_clicked, false)
		setBoolValue(is_view_selected_items_unselect_all_clicked, false)
		setBoolValue(is_view_selected_items_copy_to_phone_clicked, false)
		setBoolValue(is_view_selected_items_delete_clicked, false)
		setBoolValue(is_full_backup_unhidden, false)
		setBoolValue(is_full_backup_started, false)
		setBoolValue(is_backup_new_files_started, false)
		setBoolValue(is_select_files_to_backup_clicked, false)
		setBoolValue(is_select_files_backup_started, false)
		setBoolValue(backup_complete_is_remove_from_phone_clicked, false)
		setBoolValue(backup_complete_is_remove_successful, false)
		setBoolValue(backup_complete_is_view_files_clicked, false)
	}

	/**
	 * Converts one key or value to form-encoded UTF-8 text. The exact strings "true" and "false"
	 * first become "1" and "0". This applies to keys and string entries too, so a string value
	 * "true" is also sent as "1".
	 */
	private fun urlEncodeUTF8(value: String): String {
		return try {
			var valueToEncode = value
			if (valueToEncode == "true") {
				valueToEncode = "1"
			}
			if (valueToEncode == "false") {
				valueToEncode = "0"
			}
			// Form encoding turns a space into "+" and non-ASCII characters into %XX byte
			// sequences, so "a b" becomes "a+b". If encoding throws, this part of the pair becomes
			// empty text.
			URLEncoder.encode(valueToEncode, "UTF-8")
		} catch (_: Exception) {
			""
		}
	}

	/**
	 * Joins a map into key=value pairs separated by "&", in the map's iteration order, which for
	 * HashMap is neither sorted nor insertion order. For example, is_drive_full=false and
	 * is_first_launch=true give "is_drive_full=0&is_first_launch=1" in either order.
	 */
	private fun urlEncodeUTF8(map: Map<*, *>?): String {
		val sb = StringBuilder()
		map?.forEach {
			val key = it.key
			val value = it.value
			// The separator is added before an entry only once the builder is non-empty, so the
			// result never starts with "&".
			if (sb.isNotEmpty()) {
				sb.append("&")
			}
			// An entry whose key or value is null adds no pair.
			if (key != null && value != null) {
				// Values render through toString first, so a float 0f is sent as "0.0" and an Int
				// 3 as "3".
				val keyValuePair = "%s=%s".format(
					urlEncodeUTF8(key.toString()),
					urlEncodeUTF8(value.toString())
				)
				sb.append(keyValuePair)
			}
		}
		return sb.toString()
	}

	/**
	 * Refreshes failure info, email and device id on the calling thread, then queues the upload.
	 * The maps are read only when the worker runs, so setter calls made between queuing and
	 * running are included in that upload.
	 */
	fun send() {
		setStringValue(kPhoneHomeFailureInfo, getFailureInfoData())
		setStringValue(kPhoneHomeEmailAddressKey, prefs.user.email)
		setStringValue(kPhoneHomeUdidKey, prefs.oneSignalId)
		// The anonymous Thread is used only as a Runnable here. execute calls its run method on
		// the executor's single thread instead of starting a new thread.
		executorService.execute(object: Thread() {
			override fun run() {
				var value = ""
				val sb = StringBuilder()
				// Each non-null map contributes its pairs followed by "&", always in the order
				// boolean, string, float, integer.
				boolDataEntries?.let {
					sb.append(urlEncodeUTF8(boolDataEntries))
					sb.append("&")
				}
				stringDataEntries?.let {
					sb.append(urlEncodeUTF8(stringDataEntries))
					sb.append("&")
				}
				floatDataEntries?.let {
					sb.append(urlEncodeUTF8(floatDataEntries))
					sb.append("&")
				}
				integerDataEntries?.let {
					sb.append(urlEncodeUTF8(integerDataEntries))
					sb.append("&")
				}
				value = sb.toString()
				// Drops the last "&" left by the final section. For example, sections "a=1",
				// "b=x", "c=0.0" and "d=0" give "a=1&b=x&c=0.0&d=0&", trimmed to
				// "a=1&b=x&c=0.0&d=0".
				if (value.isNotEmpty() && value.length > 1) {
					value = value.substring(0, value.length - 1)
				}
				// The endpoint comes from the url_phone_home string resource, read through the
				// application context on the worker thread.
				val url = App.appContext.getString(R.string.url_phone_home)
				executePost(url, value)
			}
		})
	}

	/**
	 * Posts urlParameters as a form body to targetURL and logs the outcome. Every exception, such
	 * as a malformed URL or a network failure, is caught and logged rather than thrown, so send
	 * never surfaces a failure to its caller.
	 */
	private fun executePost(targetURL: String, urlParameters: String) {
		var urlConnection: HttpURLConnection? = null
		try {
			//Create connection
			val url = URL(targetURL)
			urlConnection = url.openConnection() as HttpURLConnection
			urlConnection.requestMethod = "POST"
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
			val postData = urlParameters.toByteArray(Charsets.UTF_8)
			val postDataLength = postData.size
			// Content-Length is the UTF-8 byte count. The body is URL-encoded and so holds only
			// ASCII characters, which makes this equal to the bytes writeBytes emits, one per
			// character.
			urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength))
			urlConnection.setRequestProperty("Content-Language", "en-US")
			urlConnection.useCaches = false
			urlConnection.doInput = true
			// doOutput must be true before outputStream is requested; otherwise HttpURLConnection
			// refuses to supply a request body stream.
			urlConnection.doOutput = true

			//Send request
			val outputStream = DataOutputStream(urlConnection.outputStream)
			outputStream.writeBytes(urlParameters)
			outputStream.flush()
			outputStream.close()

			//Get Response
			val responseCode = urlConnection.responseCode
			val responseMessage = urlConnection.responseMessage
			logMessage(TAG, "PhoneHome write response code: $responseCode, response message: $responseMessage")
		} catch (e: Exception) {
			// An exception's message can be null, so orEmpty supplies empty text before logging.
			val message = e.message.orEmpty()
			logMessage("PhoneHome", message)
			logMessage("PhoneHome", e.stackTraceToString())
		} finally {
			// Runs on success and on failure, releasing the connection. urlConnection is still
			// null only if URL parsing or openConnection threw first.
			if (urlConnection != null) {
				urlConnection.disconnect()
			}
		}
	}

	/**
	 * These names serve both as form field names in the posted body and as Crashlytics custom key
	 * names, so changing a value renames the field in both reports.
	 */
	companion object {

		const val number_of_files_selected_to_backup = "number_of_files_selected_to_backup"

		const val is_wifi_backup_enabled = "is_wifi_backup_enabled"
		const val is_view_files_clicked = "is_view_files_clicked"
		const val is_select_all_clicked = "is_select_all_clicked"
		const val is_unselect_all_clicked = "is_unselect_all_clicked"
		const val is_copy_to_phone_clicked = "is_copy_to_phone_clicked"
		const val is_view_drive_info_clicked = "is_view_drive_info_clicked"
		const val is_delete_clicked = "is_delete_clicked"
		const val is_selected_files_button_clicked = "is_selected_files_button_clicked"
		const val is_clear_selection_clicked = "is_clear_selection_clicked"

		const val is_view_selected_items_clicked = "is_view_selected_items_clicked"
		const val is_view_selected_items_unselect_all_clicked = "is_view_selected_items_unselect_all_clicked"
		const val is_view_selected_items_copy_to_phone_clicked = "is_view_selected_items_copy_to_phone_clicked"
		const val is_view_selected_items_delete_clicked = "is_view_selected_items_delete_clicked"

		const val is_full_backup_unhidden = "is_full_backup_unhidden"
		const val is_full_backup_started = "is_full_backup_started"
		const val is_backup_new_files_started = "is_backup_new_files_started"
		const val is_select_files_to_backup_clicked = "is_select_files_to_backup_clicked"
		const val is_select_files_backup_started = "is_select_files_backup_started"

		const val backup_complete_is_remove_from_phone_clicked = "backup_complete_is_remove_from_phone_clicked"
		const val backup_complete_is_remove_successful = "backup_complete_is_remove_successful"
		const val backup_complete_is_view_files_clicked = "backup_complete_is_view_files_clicked"

		//float and int key values
		const val kPhoneHomePhotoCollectionSizeKey = "photo_collection_size"
		const val kPhoneHomeVideoCollectionSizeKey = "video_collection_size"
		const val kPhoneHomeTotalCollectionSizeKey = "total_backup_size"
		const val kPhoneHomeDriveSizeKey = "drive_size"
		const val kPhoneHomePhotoCollectionCountKey = "photo_collection_count"
		const val kPhoneHomeVideoCollectionCountKey = "video_collection_count"
		const val kPhoneHomeContactsCountKey = "contact_collection_count"
		const val kPhoneHomeNumberOfAppLaunchesKey = "number_of_app_launches"
		const val kPhoneHomeDrivesBackedUpToKey = "drives_backed_up_to"
		const val kPhoneHomeDevicesBackedUpToDriveKey = "devices_backed_up_to_drive"
		const val kPhoneHomeDevicesRestoredKey = "devices_restored"

		//string key values
		const val kPhoneHomeFailureInfo = "failure_info"
		const val kPhoneHomeUdidKey = "device_udid"
		const val kPhoneHomeOSKey = "device_os"
		const val kPhoneHomeOSVersionKey = "device_os_version"
		const val kPhoneHomeDeviceMakeKey = "device_make"
		const val kPhoneHomeDeviceModelKey = "device_model"
		const val kPhoneHomeDeviceTimestampKey = "device_timestamp"
		const val kPhoneHomeSessionIDKey = "session_id"
		const val kPhoneHomeDeviceIPKey = "device_ip"
		const val kPhoneHomeEmailAddressKey = "email_address"
		const val kPhoneHomeDriveSerialNumber = "serial_number"
		const val kPhoneHomePurchasedFrom = "purchased_from"
		const val kPhoneHomeAppVersionNumberKey = "app_version_number"

		//bool key values
		const val kPhoneHomeIsFirstLaunchKey = "is_first_launch"
		const val kPhoneHomeIsConnectedToWiFi = "is_connected_to_wifi"
		const val kPhoneHomeIsCreateAccountClickedKey = "is_create_account_clicked"
		const val kPhoneHomeIsAccountCreatedKey = "is_account_created"
		const val kPhoneHomeIsSignInClickedKey = "is_sign_in_clicked"
		const val kPHoneHomeIsSignInSuccessfulKey = "is_sign_in_successful"
		const val kPhoneHomeIsUserSignedInKey = "is_user_signed_in"
		const val kPhoneHomeIsOptionsClickedKey = "is_options_clicked"
		const val kPhoneHomeIsHomeClickedKey = "is_home_clicked"
		const val kPhoneHomeIsBuyConnectDriveClickedKey = "is_buy_connect_drive_clicked"
		const val kPhoneHomeIsDownloadHelperClickedKey = "is_download_helper_clicked"
		const val kPhoneHomeIsBackupOptionsClickedKey = "is_backup_options_clicked"
		const val kPhoneHomeIsHelpClickedKey = "is_help_clicked"
		const val kPhoneHomeIsResetClickedKey = "is_reset_clicked"
		const val kPhoneHomeIsSignOutClickedKey = "is_sign_out_clicked"
		const val kPhoneHomeIsDriveBackupSelectedKey = "is_drive_backup_selected"
		const val kPhoneHomeIsDriveStartBackupClickedKey = "is_drive_start_backup_clicked"
		const val kPhoneHomeIsPKDriveConnectedKey = "is_drive_connected"
		const val kPhoneIsDriveSwitchLocationClickedKey = "is_drive_switch_location_clicked"
		const val kPhoneHomeIsDriveRemovedBeforeBackupCompleteKey = "is_drive_removed_before_completing_backup"
		const val kPhoneHomeIsDriveResetSuccessfulKey = "is_drive_reset_successful"
		const val kPhoneHomeIsRestoreClickedKey = "is_restore_clicked"
		const val kPhoneHomeIsRestorePhotosEnabledKey = "is_restore_photos_enabled"
		const val kPhoneHomeIsRestoreVideosEnabledKey = "is_restore_videos_enabled"
		const val kPhoneHomeIsRestoreContactsEnabledKey = "is_restore_contacts_enabled"
		const val kPhoneHomeIsRestoreFileTypesOKClikedKey = "is_restore_file_types_ok_clicked"
		const val kPhoneHomeIsRestoreDeviceOKClikedKey = "is_restore_devices_ok_clicked"
		const val kPhoneHomeIsDriveFullKey = "is_drive_full"
		const val kPhoneHomeIsHelperRequestedKey = "is_wifi_mobile_helper_requested"
		const val kPhoneHomeIsHelperResendClickedKey = "is_wifi_mobile_helper_resend_clicked"
		const val kPhoneHomeIsHelperMoreInfoClickedKey = "is_wifi_mobile_helper_more_info_clicked"
		const val kPhoneHomeIsHelperGotItClickedKey = "is_wifi_mobile_helper_got_it_clicked"
		const val kPhoneHomeIsWifiStartBackupClickedKey = "is_wifi_start_backup_clicked"
		const val kPhoneHomeIsWifiResetSuccessfulKey = "is_wifi_reset_successful"
		const val kPhoneHomeIsWifiSwitchLocationClickedKey = "is_wifi_switch_location_clicked"
		const val kPhoneHomeIsVideoBackupEnabledKey = "is_video_backup_enabled"
		const val kPhoneHomeIsPhotoLibraryEnabledKey = "is_photo_library_enabled"
		const val kPhoneHomeIsFullBackupEnabledKey = "is_full_backup_enabled"
		const val kPhoneHomeIsContactsEnabledKey = "is_backup_contacts_enabled"
		const val kPhoneHomeIsBackupCanceledKey = "is_backup_canceled"
		const val kPhoneHomeIsBackupCompleteKey = "is_backup_complete"
		const val kPhoneHomeIsGoHomeClickedKey = "is_go_home_clicked"
		const val kPhoneHomeIsDoneSwitchLocationClickedKey = "is_done_switch_location_clicked"
		const val kPhoneHomeIsSetBackupReminderClickedKey = "is_set_backup_reminder_clicked"
		const val kPhoneHomeIsReferFriendClickedKey = "is_refer_friend_clicked"
		const val kPhoneHomeIsDownloadMobileHelperClickedKey = "is_download_mobile_helper_clicked"
		const val kPhoneHomeUnsupportedDevice = "is_otg_incompatible"

		/**
		 * Created when the companion is first initialized. Its construction runs initializeValues,
		 * which reads prefs, App, Build and Wi-Fi state at that moment.
		 */
		val instance = PhoneHomeData()
	}

	/**
	 * Kotlin runs property initializers and init blocks in declaration order. Placing this block
	 * last ensures the maps, executor and crashlytics already exist when initializeValues calls
	 * the setters; placed above them, crashlytics would still be unset when the setters use it.
	 */
	init {
		initializeValues()
	}
}
