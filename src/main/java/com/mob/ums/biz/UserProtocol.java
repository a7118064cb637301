/*
 * Runs the client side of a user-account service: it builds request maps and posts them to
 * REST-style paths under a base URL, for registration, login, profile, password, friend, follow,
 * block and usage-log calls. fetchConfig must run first, because it fills the shared config map
 * that getServerTime, createQuery, getLoginSnsIds and requestLocation all read, and it also
 * rebuilds apiBaseUrl from the configured host and port. Calls either go through runJobInThread,
 * which adds the cached device id on a new thread, or straight to executeJobThread or
 * executeSynchronized, with a session token instead. Login and registration flows run on a new
 * thread via RxMob, store the returned token and user id in SessionHelper, then query the users
 * view for the full profile and deliver it on the UI thread.
 */
package com.mob.ums.biz;

import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.commons.MobProduct;
import com.mob.commons.UMSSDK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.commons.filesys.FileUploader;
import com.mob.jimu.biz.ProtocolBase;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.data.Text;
import com.mob.tools.FakeActivity;
import com.mob.tools.RxMob;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;
import com.mob.ums.QueryView;
import com.mob.ums.SocialNetwork;
import com.mob.ums.User;
import com.mob.ums.datatype.City;
import com.mob.ums.datatype.Constellation;
import com.mob.ums.datatype.Country;
import com.mob.ums.datatype.Gender;
import com.mob.ums.datatype.Province;
import com.mob.ums.datatype.Zodiac;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserProtocol extends ProtocolBase {

	/**
	 * Settings map built by fetchConfig, from SessionHelper's stored copy or from built-in
	 * defaults; null until fetchConfig runs.
	 */
	private HashMap<String, Object> config;
	/**
	 * SystemClock.elapsedRealtime() captured whenever config's "timestamp" is set, so
	 * getServerTime can add the time passed since then.
	 */
	private long elapsedBase;
	/**
	 * Device id, fetched lazily and cached by getDuid.
	 */
	private String duid;
	private String apiBaseUrl = "http://api.ums.mob.com";
	private String uploadBaseUrl = "http://up.ums.mob.com";

	public UserProtocol(String loc) {
		super(loc);
	}

	private String getConfUrl() {
		return apiBaseUrl + "/conf";
	}

	/**
	 * Synchronized so that concurrent first calls from several job threads run
	 * DeviceAuthorizer.authorize only once; later calls return the cached value.
	 */
	private synchronized String getDuid() {
		if (duid != null) {
			return duid;
		}

		UMSSDK sdk = new UMSSDK();
		duid = DeviceAuthorizer.authorize(sdk);
		return duid;
	}

	/**
	 * Rebuilds config from scratch, resets the clock pair used by getServerTime, derives
	 * apiBaseUrl, then asks the server for fresh settings in the background.
	 */
	public void fetchConfig() {
		config = new HashMap<String, Object>();
		HashMap<String, Object> local = loadDefaultConfig();
		config.putAll(local);
		config.put("timestamp", System.currentTimeMillis());
		elapsedBase = SystemClock.elapsedRealtime();

		String port = String.valueOf(config.get("defPort"));
		String portStr = "-1".equals(port) ? "" : ":" + port;
		apiBaseUrl = "http://" + config.get("defHost") + portStr;

		// Contact reading stays on only when readContact is true; a missing key becomes "null" and
		// also disables it.
		if (!"true".equals(String.valueOf(config.get("readContact")))) {
			SmsHelper.disableContactReading();
		}

		// 拉取配置
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);

		// The remote response is handed to SessionHelper.saveConfig; the in-memory map here only
		// gets a fresh timestamp and elapsedBase.
		runJobInThread("getConfig", getConfUrl(), data, new ResultCallback() {

			public void onResultOk(Object obj) {
				SessionHelper.saveConfig((HashMap<String, Object>) obj);
				config.put("timestamp", System.currentTimeMillis());
				elapsedBase = SystemClock.elapsedRealtime();
			}

			public void onResultError(Throwable t) {
				SdkInitializer.getLogger().w(t);
			}

		});
	}

	/**
	 * Adds "duid" to params on the new thread before executeJobThread, so the caller's thread
	 * never runs the device authorization; params is mutated, so each call needs its own map.
	 */
	private void runJobInThread(final String methodName, final String url, final HashMap<String, Object> params,
			final ResultCallback callback) {
		new Thread() {
			public void run() {
				params.put("duid", getDuid());
				executeJobThread(methodName, url, params, callback);
			}
		}.start();
	}

	/**
	 * Uses the stored config when SessionHelper has one; otherwise builds defaults whose host and
	 * port come from parsing the current apiBaseUrl.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> loadDefaultConfig() {
		HashMap<String, Object> hm = SessionHelper.getConfig();
		if (hm == null) {
			hm = new HashMap<String, Object>();
			hm.put("timestamp", System.currentTimeMillis());
			try {
				URL url = new URL(apiBaseUrl);
				hm.put("defHost", url.getHost());
				hm.put("defPort", url.getPort());
			} catch (Throwable t) {
				// Fallback used only if apiBaseUrl cannot be parsed as a URL.
				hm.put("defHost", "ums.sdk.mob.com");
				hm.put("defPort", 80);
			}
			hm.put("markUseTimeGap", 5);
			hm.put("readLoc", false);
			hm.put("readContact", false);
			ArrayList<Integer> loginSns = new ArrayList<Integer>();
			// By default every SocialNetwork value is allowed for login, in enum order.
			for (SocialNetwork sn : SocialNetwork.values()) {
				loginSns.add(sn.getId());
			}
			hm.put("loginSns", loginSns);

			// Each entry maps a query view name to its host and port; createQuery picks the entry
			// whose "view" equals the requested view name, so a view without an entry here gets no
			// query.
			ArrayList<HashMap<String, Object>> viewConfs = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hmTmp = new HashMap<String, Object>();
			hmTmp.put("view", "users");
			hmTmp.put("host", hm.get("defHost"));
			hmTmp.put("port", hm.get("defPort"));
			viewConfs.add(hmTmp);
			hmTmp = new HashMap<String, Object>();
			hmTmp.put("view", "user_bind");
			hmTmp.put("host", hm.get("defHost"));
			hmTmp.put("port", hm.get("defPort"));
			viewConfs.add(hmTmp);
			hmTmp = new HashMap<String, Object>();
			hmTmp.put("view", "friends");
			hmTmp.put("host", hm.get("defHost"));
			hmTmp.put("port", hm.get("defPort"));
			viewConfs.add(hmTmp);
			hmTmp = new HashMap<String, Object>();
			hmTmp.put("view", "follower");
			hmTmp.put("host", hm.get("defHost"));
			hmTmp.put("port", hm.get("defPort"));
			viewConfs.add(hmTmp);
			hmTmp = new HashMap<String, Object>();
			hmTmp.put("view", "user_blocked");
			hmTmp.put("host", hm.get("defHost"));
			hmTmp.put("port", hm.get("defPort"));
			viewConfs.add(hmTmp);
			hmTmp = new HashMap<String, Object>();
			hmTmp.put("view", "friend_apply");
			hmTmp.put("host", hm.get("defHost"));
			hmTmp.put("port", hm.get("defPort"));
			viewConfs.add(hmTmp);
			hm.put("viewConfs", viewConfs);
		}
		return hm;
	}

	/**
	 * Estimates the current server-side time from the last stored timestamp plus the monotonic
	 * time passed since. Example: timestamp 1,000,000 and elapsedBase 5,000, with elapsedRealtime
	 * now 8,000, gives 1,003,000. Requires fetchConfig to have run, as config is null before.
	 */
	public long getServerTime() {
		long elapsed = SystemClock.elapsedRealtime() - elapsedBase;
		return (Long) config.get("timestamp") + elapsed;
	}

	/**
	 * Returns null, not an empty array, when loginSns is missing or empty.
	 */
	public int[] getLoginSnsIds() {
		ArrayList<Integer> arr = (ArrayList<Integer>) config.get("loginSns");
		int[] ids = null;
		if (arr != null && !arr.isEmpty()) {
			ids = new int[arr.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = arr.get(i);
			}
		}
		return ids;
	}

	private String getExistsUrl() {
		return apiBaseUrl + "/user/exists";
	}

	/** 检查账号是否已注册 */
	public void checkRegister(String phoneZone, String phone, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("phone", phone);
		data.put("phoneZone", phoneZone);
		data.put("plat", 1);
		data.put("appkey", MobSDK.getAppkey());
		runJobInThread("checkRegister", getExistsUrl(), data, callback);
	}

	private String getSignInUrl() {
		return apiBaseUrl + "/user/signIn";
	}

	/** 将日期转换为服务端的日期结构 */
	private HashMap<String, Object> toDateMap(Date src) {
		HashMap<String, Object> dateObj = new HashMap<String, Object>();
		dateObj.put("__type", "Date");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateObj.put("val", sdf.format(src));
		return dateObj;
	}

	/** 注册 */
	public void registerByPhone(final String phoneZone, final String phone, final String smsCode,
			final String password, final User user, final ResultCallback callback) {
		// doNext runs on a new thread and onNext/onError on the UI thread, so the blocking network
		// calls inside stay off the UI thread.
		RxMob.create(new RxMob.QuickSubscribe<User>() {

			protected void doNext(RxMob.Subscriber<User> rxMob) throws Throwable {
				HashMap<String, Object> map = (HashMap<String, Object>) postRegister(phoneZone, phone,
						smsCode, password, user);
				String token = (String) map.get("token");
				String userId = (String) map.get("userId");
				// Token and user id are saved before logLocation and createQuery, because both
				// read the token from SessionHelper.
				SessionHelper.saveToken(token);
				SessionHelper.saveUserId(userId);
				// Scene 2 marks a location report made after registration; the login flows pass 1.
				logLocation(2);
				User user = new User();
				Query query = createQuery(QueryView.USERS);
				query.condition(Condition.eq(user.id.getName(), Text.valueOf(userId)));
				String results = query.query();
				HashMap<String, Object> resMap = UserProtocol.HASHON.fromJson(results);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resMap.get("list");
				// Takes the first row of the users-view result as the new account's profile.
				user.parseFromMap(list.get(0));
				rxMob.onNext(user);
			}

		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber() {
			public void onNext(Object res) {
				deliverUser((User) res);
			}

			private void deliverUser(User user) {
				callback.deliverOK(user);
			}

			public void onError(Throwable t) {
				callback.deliverError(t);
			}
		});
	}

	/**
	 * Blocking call that returns the server's result map, from which the caller reads "token" and
	 * "userId".
	 */
	private Object postRegister(String phoneZone, String phone, String smsCode, String password, User user)
			throws Throwable {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("duid", getDuid());
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);
		data.put("factory", deivce.getManufacturer());
		data.put("model", deivce.getModel());
		data.put("sysver", deivce.getOSVersionName());
		data.put("networkType", deivce.getNetworkTypeForStatic());
		data.put("phone", phone);
		data.put("phoneZone", phoneZone);
		// The SMS code is optional here; omitted entirely when null.
		if (smsCode != null) {
			data.put("smsCode", smsCode);
		}
		data.put("password", encryptPassword(password));

		if (user != null) {
			if (!user.nickname.isNull()) {
				data.put("nickname", user.nickname.get());
			}

			if (!user.avatarId.isNull()) {
				data.put("avatar", user.avatarId.get());
			}

			if (!user.gender.isNull()) {
				data.put("gender", ((Gender) user.gender.get()).code());
			}

			if (!user.birthday.isNull()) {
				data.put("birthday", toDateMap((Date) user.birthday.get()));
			}

			// Age is sent only when it is at most 150, and zip code below only when positive, so
			// out-of-range values are dropped silently rather than rejected.
			if (!user.age.isNull() && ((Integer) user.age.get()).intValue() <= 150) {
				data.put("age", user.age.get());
			}

			if (!user.constellation.isNull()) {
				data.put("constellation", ((Constellation) user.constellation.get()).code());
			}

			if (!user.zodiac.isNull()) {
				data.put("zodiac", ((Zodiac) user.zodiac.get()).code());
			}

			if (!user.country.isNull()) {
				data.put("country", ((Country) user.country.get()).code());
			}

			if (!user.province.isNull()) {
				data.put("province", ((Province) user.province.get()).code());
			}

			if (!user.city.isNull()) {
				data.put("city", ((City) user.city.get()).code());
			}

			if (!user.signature.isNull()) {
				data.put("signature", user.signature.get());
			}

			if (!user.email.isNull()) {
				data.put("email", user.email.get());
			}

			if (!user.address.isNull()) {
				data.put("addr", user.address.get());
			}

			if (!user.zipCode.isNull() && ((Long) user.zipCode.get()).longValue() > 0L) {
				data.put("zipCode", user.zipCode.get());
			}

			if (!user.resume.isNull()) {
				data.put("resume", user.resume.get());
			}

			// Custom fields are nested under a single "customInfo" map keyed by field name.
			if (user.getCustomFields().size() > 0) {
				HashMap<String, Object> cus = new HashMap<String, Object>();
				for (String name : user.getCustomFields().keySet()) {
					cus.put(name, user.getCustomField(name).value());
				}
				data.put("customInfo", cus);
			}
		}

		data.put("simSerial", deivce.getSimSerialNumber());

		return executeSynchronized(getSignInUrl(), data);
	}

	/**
	 * Appends ":" and a constant to the password and returns its MD5 via Data.MD5; changePassword,
	 * resetPassword and bindPhone reuse it, so every path hashes a password the same way.
	 */
	private String encryptPassword(String src) {
		String privateKey = "YOUR_PASSWORD_SALT";
		String p = src + ":" + privateKey;
		return Data.MD5(p);
	}

	private String getUpdateUrl() {
		return apiBaseUrl + "/user/update";
	}

	/** 修改用户的属性 */
	public void updateUser(User user, ResultCallback callback) {
		// Authenticated by the session token rather than the device id, and sent with
		// executeJobThread directly, so no "duid" is added.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());

		// Uses the same null checks and age and zip-code limits as postRegister, so only the
		// fields set on user are changed.
		if (user != null) {
			if (!user.nickname.isNull()) {
				data.put("nickname", user.nickname.get());
			}

			if (!user.avatarId.isNull()) {
				data.put("avatar", user.avatarId.get());
			}

			if (!user.gender.isNull()) {
				data.put("gender", ((Gender) user.gender.get()).code());
			}

			if (!user.birthday.isNull()) {
				data.put("birthday", toDateMap((Date) user.birthday.get()));
			}

			if (!user.age.isNull() && ((Integer) user.age.get()).intValue() <= 150) {
				data.put("age", user.age.get());
			}

			if (!user.constellation.isNull()) {
				data.put("constellation", ((Constellation) user.constellation.get()).code());
			}

			if (!user.zodiac.isNull()) {
				data.put("zodiac", ((Zodiac) user.zodiac.get()).code());
			}

			if (!user.country.isNull()) {
				data.put("country", ((Country) user.country.get()).code());
			}

			if (!user.province.isNull()) {
				data.put("province", ((Province) user.province.get()).code());
			}

			if (!user.city.isNull()) {
				data.put("city", ((City) user.city.get()).code());
			}

			if (!user.signature.isNull()) {
				data.put("signature", user.signature.get());
			}

			if (!user.email.isNull()) {
				data.put("email", user.email.get());
			}

			if (!user.address.isNull()) {
				data.put("addr", user.address.get());
			}

			if (!user.zipCode.isNull() && ((Long) user.zipCode.get()).longValue() > 0L) {
				data.put("zipCode", user.zipCode.get());
			}

			if (!user.resume.isNull()) {
				data.put("resume", user.resume.get());
			}

			if (user.getCustomFields().size() > 0) {
				HashMap<String, Object> cus = new HashMap<String, Object>();
				for (String name : user.getCustomFields().keySet()) {
					cus.put(name, user.getCustomField(name).value());
				}
				data.put("customInfo", cus);
			}
		}

		executeJobThread("modifyUser", getUpdateUrl(), data, callback);
	}

	private String getLoginUrl() {
		return apiBaseUrl + "/user/login";
	}

	private String getPhoneLoginUrl() {
		return apiBaseUrl + "/user/phoneLogin";
	}

	/**
	 * Same flow as registerByPhone, but tolerates an empty profile list by delivering a User with
	 * no parsed fields, and also publishes the user to MobSDK before the callback.
	 */
	public void loginByAccount(final String phoneZone, final String account, final String password,
			final String smsCode, final String simSerial, final ResultCallback callback) {
		RxMob.create(new RxMob.QuickSubscribe<User>() {

			protected void doNext(RxMob.Subscriber<User> rxMob) throws Throwable {
				HashMap<String, Object> map = (HashMap<String, Object>) postLogin(phoneZone, account, password,
						smsCode, simSerial);
				String token = (String) map.get("token");
				String userId = (String) map.get("userId");
				SessionHelper.saveToken(token);
				SessionHelper.saveUserId(userId);
				logLocation(1);

				User user = new User();
				Query query = createQuery(QueryView.USERS);
				query.condition(Condition.eq(user.id.getName(), Text.valueOf(userId)));
				String results = query.query();
				HashMap<String, Object> resMap = UserProtocol.HASHON.fromJson(results);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resMap.get("list");
				if (list != null && list.size() != 0) {
					HashMap<String, Object> tmp = list.get(0);
					user.parseFromMap(tmp);
				}

				rxMob.onNext(user);
			}

		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber() {
			public void onNext(Object res) {
				saveUser((User) res);
			}

			// The id, nickname and avatar are passed to MobSDK.setUser as separate arguments, so
			// they are removed from the extra-data map to avoid sending them twice.
			private void saveUser(User user) {
				HashMap<String, Object> rawData = (HashMap<String, Object>) user.tabulate();
				if (rawData == null) {
					rawData = new HashMap<String, Object>();
				} else {
					if (rawData.containsKey(user.id.getName())) {
						rawData.remove(user.id.getName());
					}
					if (rawData.containsKey(user.nickname.getName())) {
						rawData.remove(user.nickname.getName());
					}
					if (rawData.containsKey(user.avatar.getName())) {
						rawData.remove(user.avatar.getName());
					}
				}
				// The first avatar entry is used as the icon, or an empty string when there is no
				// avatar.
				String icon = user.avatar.isNull() ? "" : ((String[]) user.avatar.get())[0];
				MobSDK.setUser(SessionHelper.getUserId(), (String) user.nickname.get(), icon, rawData);
				callback.deliverOK(user);
			}

			public void onError(Throwable t) {
				callback.deliverError(t);
			}
		});
	}

	/**
	 * Sends exactly one credential, chosen in the order password, then SMS code, then SIM serial;
	 * accountType 0 marks a phone account.
	 */
	public Object postLogin(String phoneZone, String account, String password, String smsCode, String simSerial)
			throws Throwable {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("duid", getDuid());
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);
		data.put("factory", deivce.getManufacturer());
		data.put("model", deivce.getModel());
		data.put("sysver", deivce.getOSVersionName());
		data.put("networkType", deivce.getNetworkTypeForStatic());
		data.put("accountType", 0);
		data.put("account", account);
		data.put("phoneZone", phoneZone);
		if (!TextUtils.isEmpty(password)) {
			data.put("password", encryptPassword(password));
		} else if (!TextUtils.isEmpty(smsCode)) {
			data.put("smsCode", smsCode);
		} else if (!TextUtils.isEmpty(simSerial)) {
			data.put("simSerial", simSerial);
		}

		// Only a non-empty password selects the /user/login path; an SMS-code or SIM-serial login
		// goes to /user/phoneLogin. For example, an empty password with smsCode "1234" posts
		// smsCode to phoneLogin.
		String api = !TextUtils.isEmpty(password) ? getLoginUrl() : getPhoneLoginUrl();
		return executeSynchronized(api, data);
	}

	private String getQqMeUrl() {
		return "https://graph.qq.com/oauth2.0/me";
	}

	/**
	 * Plain HTTP GET to a fixed OAuth endpoint with the access token and unionid=1, a 5 s connect
	 * and 30 s read timeout; returns the raw response body unparsed.
	 */
	public String requestQqMe(String accessToken) throws Throwable {
		NetworkHelper nh = new NetworkHelper();
		KVPair<String> p1 = new KVPair<String>("access_token", accessToken);
		KVPair<String> p2 = new KVPair<String>("unionid", "1");
		ArrayList<KVPair<String>> paramList = new ArrayList<KVPair<String>>();
		paramList.add(p1);
		paramList.add(p2);
		NetworkHelper.NetworkTimeOut timeout = new NetworkHelper.NetworkTimeOut();
		timeout.readTimout = 30000;
		timeout.connectionTimeout = 5000;
		String result = nh.httpGet(getQqMeUrl(), paramList, null, timeout);
		return result;
	}

	/**
	 * Same sequence as registerByPhone, with scene 1 for the location report.
	 */
	public void loginBySocial(final SocialNetwork network, final String account, final String nickname,
			final String avatar, final Gender gender, final HashMap<String, Object> snsUserData,
			final ResultCallback callback) {
		RxMob.create(new RxMob.QuickSubscribe<User>() {

			protected void doNext(RxMob.Subscriber<User> rxMob) throws Throwable {
				HashMap<String, Object> map = (HashMap<String, Object>) postSocialLogin(network, account, nickname,
						avatar, gender, snsUserData);
				String token = (String) map.get("token");
				String userId = (String) map.get("userId");
				SessionHelper.saveToken(token);
				SessionHelper.saveUserId(userId);
				logLocation(1);
				User user = new User();
				Query query = createQuery(QueryView.USERS);
				query.condition(Condition.eq(user.id.getName(), Text.valueOf(userId)));
				String results = query.query();
				HashMap<String, Object> resMap = UserProtocol.HASHON.fromJson(results);
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resMap.get("list");
				user.parseFromMap(list.get(0));
				rxMob.onNext(user);
			}

		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber() {
			public void onNext(Object res) {
				deliverUser((User) res);
			}

			private void deliverUser(User user) {
				callback.deliverOK(user);
			}

			public void onError(Throwable t) {
				callback.deliverError(t);
			}
		});
	}

	/**
	 * Uses the same /user/login path as password login; accountType carries the network's id
	 * instead of 0, which is how the two are told apart.
	 */
	public Object postSocialLogin(SocialNetwork network, String account, String nickname, String avatar, Gender gender,
			HashMap<String, Object> snsUserData) throws Throwable {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("duid", getDuid());
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);
		data.put("factory", deivce.getManufacturer());
		data.put("model", deivce.getModel());
		data.put("sysver", deivce.getOSVersionName());
		data.put("networkType", deivce.getNetworkTypeForStatic());
		data.put("accountType", network.getId());
		data.put("account", account);

		if (!TextUtils.isEmpty(nickname)) {
			data.put("nickname", nickname);
		}

		if (!TextUtils.isEmpty(avatar)) {
			data.put("avatar", avatar);
		}

		if (gender != null) {
			data.put("gender", gender.code());
		}
		// The social network's raw user data is sent as a JSON string produced by HASHON.
		data.put("snsUserData", HASHON.fromHashMap(snsUserData));

		return executeSynchronized(getLoginUrl(), data);
	}

	private String getUnLoginUrl() {
		return apiBaseUrl + "/user/unLogin";
	}

	/** 登出 */
	public void logout(ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());

		SessionHelper.clearToken();
		SessionHelper.clearUserId();
		MobSDK.clearUser();
		executeJobThread("logout", getUnLoginUrl(), data, callback);
	}

	private String getUpdatePasswordUrl() {
		return apiBaseUrl + "/user/upPassw";
	}

	/** 修改密码 */
	public void changePassword(String pass, String oldPass, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("password", encryptPassword(pass));
		data.put("oldPassw", encryptPassword(oldPass));
		executeJobThread("changePassword", getUpdatePasswordUrl(), data, callback);
	}

	private String getResetPasswordUrl() {
		return apiBaseUrl + "/user/fgPassw";
	}

	/** 重置密码 */
	public void resetPassword(String phoneZone, String phone, String smsCode, String password, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);
		data.put("factory", deivce.getManufacturer());
		data.put("model", deivce.getModel());
		data.put("sysver", deivce.getOSVersionName());
		data.put("networkType", deivce.getNetworkTypeForStatic());
		data.put("phone", phone);
		data.put("phoneZone", phoneZone);
		data.put("smsCode", smsCode);
		data.put("password", encryptPassword(password));
		data.put("simSerial", deivce.getSimSerialNumber());
		runJobInThread("resetPassword", getResetPasswordUrl(), data, callback);
	}

	private String getBindUrl() {
		return apiBaseUrl + "/user/bind";
	}

	/** 绑定手机号码 */
	public void bindPhone(String phoneZone, String phone, String smsCode, String password, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("accountType", 0);
		data.put("account", phone);
		data.put("phoneZone", phoneZone);
		data.put("smsCode", smsCode);
		data.put("password", encryptPassword(password));
		data.put("simSerial", deivce.getSimSerialNumber());
		executeJobThread("bindPhone", getBindUrl(), data, callback);
	}

	/** 绑定社交账号 */
	public void bindSocialId(SocialNetwork network, String account, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("accountType", network.getId());
		data.put("account", account);
		executeJobThread("bindSocialId", getBindUrl(), data, callback);
	}

	private String getLogUrl() {
		return apiBaseUrl + "/log";
	}

	/** 记录运行时长 */
	public void logRunTime(long firstTime, long runbe) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("type", "USE_TIME");
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);
		data.put("factory", deivce.getManufacturer());
		data.put("model", deivce.getModel());
		data.put("sysver", deivce.getOSVersionName());
		data.put("networkType", deivce.getNetworkTypeForStatic());
		data.put("recordAt", firstTime);
		data.put("time", runbe / 1000);
		runJobInThread("logRunTime", getLogUrl(), data, null);
	}

	/** 记录激活 */
	public void logActive() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("type", "RUN");
		data.put("appkey", MobSDK.getAppkey());
		data.put("apppkg", deivce.getPackageName());
		data.put("appver", deivce.getAppVersionName());
		data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
		data.put("plat", 1);
		data.put("factory", deivce.getManufacturer());
		data.put("model", deivce.getModel());
		data.put("sysver", deivce.getOSVersionName());
		data.put("networkType", deivce.getNetworkTypeForStatic());
		runJobInThread("logActive", getLogUrl(), data, null);
	}

	/** 记录登录日志 */
	public void logLogin() {
		final String token = SessionHelper.getToken();
		if (!TextUtils.isEmpty(token)) {
			requestLocation(new Handler.Callback() {
				// May run on the location thread, on the permission-result callback, or on the
				// calling thread when location reading is off.
				public boolean handleMessage(Message msg) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("type", "LOGIN");
					data.put("appkey", MobSDK.getAppkey());
					data.put("apppkg", deivce.getPackageName());
					data.put("appver", deivce.getAppVersionName());
					data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
					data.put("plat", 1);
					data.put("factory", deivce.getManufacturer());
					data.put("model", deivce.getModel());
					data.put("sysver", deivce.getOSVersionName());
					data.put("networkType", deivce.getNetworkTypeForStatic());
					data.put("token", token);
					if (msg != null) {
						if (msg.obj != null && msg.obj instanceof float[]) {
							float[] loc = (float[]) msg.obj;
							data.put("lat", loc[0]);
							data.put("lng", loc[1]);
						}
					}
					runJobInThread("logLogin", getLogUrl(), data, null);
					return false;
				}
			});
		}
	}

	/** 根据指定的视图名称创建查询 */
	public Query createQuery(QueryView viewName) {
		Query query = null;

		ArrayList<HashMap<String, Object>> viewConfs = (ArrayList<HashMap<String, Object>>) config.get("viewConfs");
		for (HashMap<String, Object> viewConf : viewConfs) {
			if (viewName.getName().equals(viewConf.get("view"))) {
				String host = "http://";
				String port = String.valueOf(viewConf.get("port"));
				String portStr = "-1".equals(port) ? "" : ":" + port;
				host += viewConf.get("host") + portStr + "/q/" + viewName.getName();
				String token = SessionHelper.getToken();
				query = new Query(host, UserProtocol.this) {
					// Every failure from the base query is rethrown after
					// ResultCallback.wrapError, so callers see errors in the same wrapped form as
					// other requests.
					public String query() throws Throwable {
						try {
							return super.query();
						} catch (Throwable t) {
							throw new ResultCallback().wrapError(t);
						}
					}
				};
				// The users view is queried with the app key; all other views carry the session
				// token read when the query was created, and none if there is no token.
				if (QueryView.USERS.equals(viewName)) {
					query.putExtra("appkey", MobSDK.getAppkey());
				} else if (!TextUtils.isEmpty(token)) {
					query.putExtra("token", token);
				}
				break;
			}
		}

		return query;
	}

	private String getAvatarUrl() {
		return uploadBaseUrl + "/avatar";
	}

	/**
	 * Uploads through FileUploader on a new thread and delivers a map of "id" and "avatar" (the
	 * uploaded URL) on the UI thread; a null callback is allowed.
	 */
	public void uploadAvatar(final String path, final ResultCallback callback) {
		RxMob.create(new RxMob.QuickSubscribe<Object>() {

			protected void doNext(final RxMob.Subscriber<Object> rxMob) throws Throwable {
				FileUploader.UploadedAvatar beans = FileUploader.uploadAvatar(new MobProduct() {
					@Override
					public String getProductTag() {
						return "COMMON";
					}

					@Override
					public int getSdkver() {
						return 1;
					}
				}, path);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", beans.id);
				res.put("avatar", beans.url);
				rxMob.onNext(res);
			}

		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<Object>() {
			public void onNext(Object res) {
				if (callback != null) {
					callback.deliverOK((Object) res);
				}
			}

			public void onError(Throwable t) {
				if (callback != null) {
					callback.deliverError(t);
				}
			}
		});
	}

	/**
	 * Unlike logLogin, nothing is sent when no location arrives, since the request is built only
	 * when msg holds the float pair.
	 */
	private void logLocation(final int scene) {
		final String token = SessionHelper.getToken();
		if (!TextUtils.isEmpty(token)) {
			requestLocation(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (msg != null) {
						if (msg.obj != null && msg.obj instanceof float[]) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("type", "LOCATION");
							data.put("appkey", MobSDK.getAppkey());
							data.put("apppkg", deivce.getPackageName());
							data.put("appver", deivce.getAppVersionName());
							data.put("sdkver", com.mob.ums.UMSSDK.SDK_VERSION_CODE);
							data.put("plat", 1);
							data.put("factory", deivce.getManufacturer());
							data.put("model", deivce.getModel());
							data.put("sysver", deivce.getOSVersionName());
							data.put("networkType", deivce.getNetworkTypeForStatic());
							data.put("token", token);
							float[] loc = (float[]) msg.obj;
							data.put("lat", loc[0]);
							data.put("lng", loc[1]);
							data.put("scene", scene);

							runJobInThread("logLocation", getLogUrl(), data, null);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Always answers through callback.handleMessage, with a Message holding {latitude, longitude}
	 * as floats, or with null when location is disabled, permission is refused, or no fix is
	 * found. If checkPermission or showing the permission screen throws, the error is dropped and
	 * callback is never called.
	 */
	private void requestLocation(final Handler.Callback callback) {
		// Compared as text, so only a stored true enables location reading; a missing key counts
		// as off.
		if ("true".equals(String.valueOf(config.get("readLoc")))) {
			final Thread thread = new Thread() {
				public void run() {
					Location loc = null;
					try {
						// Any failure while reading the location is treated like no fix, leading
						// to callback.handleMessage(null).
						loc = deivce.getLocation(30, 15, true);
					} catch (Throwable t) {
					}
					if (loc != null) {
						Message msg = new Message();
						float[] latlng = new float[2];
						latlng[0] = (float) loc.getLatitude();
						latlng[1] = (float) loc.getLongitude();
						msg.obj = latlng;
						callback.handleMessage(msg);
					} else {
						callback.handleMessage(null);
					}
				}
			};
			try {
				if (deivce.checkPermission("android.permission.ACCESS_FINE_LOCATION")) {
					thread.start();
				} else {
					// Runtime permission prompts exist only from API 23; older versions without
					// the permission just report no location.
					if (Build.VERSION.SDK_INT >= 23) {
						new FakeActivity() {
							public void onCreate() {
								requestPermissions(new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
							}

							public void onRequestPermissionsResult(int requestCode, String[] permissions,
									int[] grantResults) {
								// The helper screen is closed first; then location is read only if
								// exactly this one permission came back with result 0, which is
								// PackageManager.PERMISSION_GRANTED.
								finish();
								if ((requestCode == 1) && (permissions != null) && (permissions.length == 1)
										&& (grantResults != null) && (grantResults.length == 1)
										&& ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[0]))
										&& (grantResults[0] == 0)) {
									thread.start();
								} else {
									callback.handleMessage(null);
								}
							}
						}.show(MobSDK.getContext(), null);
					} else {
						callback.handleMessage(null);
					}
				}
			} catch (Throwable t) {
			}
		} else {
			callback.handleMessage(null);
		}
	}

	private String getApplyFriendUrl() {
		return apiBaseUrl + "/friends/apply";
	}

	/** 添加好友 */
	public void addFriend(String peerSrc, String reason, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("userId", peerSrc);
		data.put("message", reason);
		executeJobThread("addFriend", getApplyFriendUrl(), data, callback);
	}

	private String getReplyFriendUrl() {
		return apiBaseUrl + "/friends/reply";
	}

	/** 回复好友请求 */
	public void replyFriendRequest(final String applyId, boolean confirm, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("applyId", applyId);
		data.put("reply", confirm ? 2 : 3);
		executeJobThread("replyFriendRequesting", getReplyFriendUrl(), data, callback);
	}

	private String getDelFriendUrl() {
		return apiBaseUrl + "/friends/delFriend";
	}

	/** 删除好友 */
	public void deleteFriend(String friendId, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("friendId", friendId);
		executeJobThread("deleteFriend", getDelFriendUrl(), data, callback);
	}

	private String getFollowUrl() {
		return apiBaseUrl + "/follower/follow";
	}

	/** 关注 */
	public void follow(String idol, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("userId", idol);
		executeJobThread("follow", getFollowUrl(), data, callback);
	}

	private String getUnFollowUrl() {
		return apiBaseUrl + "/follower/unFollow";
	}

	/** 取消关注 */
	public void stopFollow(String idol, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("userId", idol);
		executeJobThread("stopFollow", getUnFollowUrl(), data, callback);
	}

	private String getDelFollowerUrl() {
		return apiBaseUrl + "/follower/delFollower";
	}

	/** 删除粉丝 */
	public void deleteFans(String fans, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("followerId", fans);
		executeJobThread("deleteFans", getDelFollowerUrl(), data, callback);
	}

	private String getBlockUrl() {
		return apiBaseUrl + "/user/block";
	}

	/** 将用户加入到黑名单 */
	public void block(String blackId, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("blackerId", blackId);
		executeJobThread("block", getBlockUrl(), data, callback);
	}

	private String getReleaseBlockedUrl() {
		return apiBaseUrl + "/user/releaseBlocked";
	}

	/** 手工解除黑名单 */
	public void stopBlock(String blackId, ResultCallback callback) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("datetime", getServerTime());
		data.put("token", SessionHelper.getToken());
		data.put("blackerId", blackId);
		executeJobThread("stopBlock", getReleaseBlockedUrl(), data, callback);
	}

	/**
	 * Unlike uploadAvatar, this posts to uploadBaseUrl plus "/avatar" through the inherited
	 * uploadFile, passing res along.
	 */
	protected Object uploadAvatarFile(HashMap<String, Object> res, String path) throws Throwable {
		String url = getAvatarUrl();
		return uploadFile(url, res, path);
	}

}
