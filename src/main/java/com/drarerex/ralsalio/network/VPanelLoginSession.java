/*
 * Keeps the signed-in user's state in static fields shared across the process, with the
 * hasPermission flag recomputed by setPermissions. Login means only a non-empty user id: setUserId
 * posts LoginStateChangedEvent on EventBus when that flips, and setPermissions posts
 * PermissionChangeEvent on every call. Network's interceptor reads isLoggedIn and getAccessToken
 * per request, so changes here apply from the next call.
 */
package com.drarerex.ralsalio.network;

import android.content.Context;
import android.text.TextUtils;

import com.drarerex.ralsalio.network.bean.Permission;
import com.drarerex.ralsalio.network.event.LoginStateChangedEvent;
import com.drarerex.ralsalio.network.event.PermissionChangeEvent;
import com.drarerex.ralsalio.network.interactor.KeepAliveInteractorImpl;
import com.drarerex.ralsalio_phone.utils.SNUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VPanelLoginSession {

	private VPanelLoginSession() {
	}

	/**
	 * Clears memory first, then passes an empty string for each saved login key to
	 * SpUtil.putString3; setPermissions(null) adds a PermissionChangeEvent carrying false.
	 */
	public static void logout(final Context context) {
		reset();
		setPermissions(null);
		SpUtil.putString3(context,"access_token","");
		SpUtil.putString3(context,"user_id","");
		SpUtil.putString3(context,"user_name","");
		SpUtil.putString3(context,"email","");
		SpUtil.putString3(context,"phoneNum","");
		SpUtil.putString3(context,"nick_name","");
	}

	public static final String           TAG                 = "VPanelLoginSession";
	private static final long            KEEP_ALIVE_INTERVAL = 20000L;
	/**
	 * phoneNumber, email, nickName and isVip are public, so code can assign them directly and skip
	 * the setters.
	 */
	public static       String           phoneNumber;
	public static       String           email;
	private static      String           userName;
	private static      String           accessToken;
	private static      String           userId;
	public static       String           nickName;
	public static       boolean          isVip;

	private static List<Permission>      permissions;
	private static Disposable            keepAliveDisposable;
	private static boolean               hasPermission;
	private static KeepAliveInteractorImpl
			keepAliveInteractor;

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static String getEmail() {
		return email;
	}

	public static String getUserName() {
		return userName;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static String getUserId() {
		// Lowercases on read, so a stored "AbC" comes back as "abc", while isLoggedIn tests the
		// raw field; null stays null.
		return userId != null ? userId.toLowerCase() : userId;
	}

	public static String getNickName() {
		return nickName;
	}

	/**
	 * The account shown on the account screens: the phone number, else the email, else the user id.
	 */
	public static String getAccount() {
		if (!TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber;
		}
		return !TextUtils.isEmpty(email) ? email : getUserId();
	}

	/**
	 * The video meeting identifies this member by the user id.
	 */
	public static String getSessionId() {
		return getUserId();
	}

	public static String getDeviceNo() {
		return SNUtil.getSystemSerialNumber();
	}

	public static List<Permission> getPermissions() {
		return permissions;
	}

	public static boolean isVip() {
		return isVip;
	}

	public static boolean isLoggedIn() {
		// Only the user id decides this; a token without an id counts as logged out.
		return !TextUtils.isEmpty(userId);
	}

	public static boolean hasPermission() {
		return hasPermission;
	}

	public static void clearAccessToken() {
		accessToken = "";
	}

	/**
	 * Leaves userName, isVip and the permission list as they are; setUserId(null) here posts
	 * LoginStateChangedEvent if a user was logged in.
	 */
	public static void reset() {
		setUserId(null);
		setNickName(null);
		setEmail(null);
		setPhoneNumber(null);
		clearAccessToken();
	}

	public static void clearPermission() {
		hasPermission = false;
	}

	public static void setPhoneNumber(String phoneNumber) {
		VPanelLoginSession.phoneNumber = phoneNumber;
	}

	public static void setVip(boolean isVip) {
		VPanelLoginSession.isVip = isVip;
	}

	public static void setEmail(String email) {
		VPanelLoginSession.email = email;
	}

	public static void setUserName(String userName) {
		VPanelLoginSession.userName = userName;
	}

	public static void setAccessToken(String accessToken) {
		synchronized (VPanelLoginSession.class) {
			VPanelLoginSession.accessToken = accessToken;
		}
	}

	/**
	 * For example, null to "u1" posts one event, "u1" to "u2" posts none, and "u1" to "" posts
	 * one.
	 */
	public static void setUserId(String userId) {
		// The login state changes when the user id goes from empty to set or back
		boolean isLoginStateChanged =
				(!isLoggedIn() && !TextUtils.isEmpty(userId)) || (isLoggedIn() && TextUtils.isEmpty(userId));
		// Assigned only after the check, because isLoggedIn reads this field; assigning first
		// would compare the new value with itself and miss every change.
		VPanelLoginSession.userId = userId;
		if (isLoginStateChanged) {
			EventBus.getDefault().post(new LoginStateChangedEvent());
		}


	}

	public static void setNickName(String nickName) {
		VPanelLoginSession.nickName = nickName;
	}

	/**
	 * Sets the flag directly; the next setPermissions call recomputes it from the list and
	 * overrides this value.
	 */
	public static void setPermission(boolean hasPermission) {
		VPanelLoginSession.hasPermission = hasPermission;
	}

	public static void setPermissions(List<Permission> permissions) {
		VPanelLoginSession.permissions = permissions;
		// Resetting first means a null or empty list, or one without a match, leaves the flag
		// false.
		hasPermission = false;
		// hasPermission is granted by a permission named "8003"
		if (permissions != null && permissions.size() > 0) {
			for (Permission permission : permissions) {
				// Null entries and blank names are skipped; the match ignores case, and the loop
				// keeps going after a hit without changing the result.
				if (permission != null &&
						!TextUtils.isEmpty(permission.getName()) &&
						permission.getName().equalsIgnoreCase("8003")
						) {
					hasPermission = true;
				}
			}
		}

		EventBus.getDefault().post(new PermissionChangeEvent(hasPermission));
	}

	private static void placeholder() {

	}
}
