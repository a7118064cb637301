/*
 * Exposes the user-account, social-login, SMS-verification and relationship operations of the UMS
 * layer behind one facade, and turns each lower-level result into an OperationCallback. Write
 * operations forward to the single UserProtocol client through a ResultCallback adapter that maps
 * onResultOk/onResultError onto onSuccess/onFailed. Read operations build Query objects and run
 * them inside runAsync, so the blocking query() call happens on a new thread and the callback
 * fires on the UI thread. The relationship list methods share one two-step pattern: a relationship
 * query yields user ids, loadUsers fetches those users in one IN query, and the users are then
 * reordered to match the id order. The current user always comes from SessionHelper, so
 * relationship checks and request queries assume a logged-in session.
 */
package com.mob.ums.biz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.jimu.biz.ReadWriteProperty;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.Sort;
import com.mob.jimu.query.data.DataType;
import com.mob.jimu.query.data.Text;
import com.mob.tools.RxMob;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;
import com.mob.ums.FriendRequest;
import com.mob.ums.OperationCallback;
import com.mob.ums.QueryView;
import com.mob.ums.SocialNetwork;
import com.mob.ums.UMSSDK;
import com.mob.ums.User;
import com.mob.ums.datatype.Gender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no state besides the protocol client; session identity is read from SessionHelper on every
 * call that needs it, so one instance keeps working across login and logout.
 */
public class UserManager {

	/**
	 * The single channel for server requests and for creating queries; it is built in the
	 * constructor and never replaced.
	 */
	private UserProtocol client;

	public UserManager() {
		// The protocol client is keyed by the lower-cased SDK tag.
		client = new UserProtocol(UMSSDK.sdkTag.toLowerCase());
		// Construction runs these steps in this order: protocol client, SDK initialization, config
		// fetch, then cache setup bound to the same client, so every new UserManager issues a
		// config fetch.
		SdkInitializer.initialize();
		client.fetchConfig();
		new CacheSetup(client).setup();
	}

	/** 创建一个查询 */
	public Query query(QueryView view) {
		// The returned Query is only configured here; it runs later when query() is called, which
		// the helpers below do inside runAsync.
		return client.createQuery(view);
	}

	/** 获取当前UMSSDK提供的第三方授权登录方式 */
	public SocialNetwork[] getSocialNetworks() {
		// Returns null when the client reports no id list, and an empty array when ids exist but
		// none match an available network.
		SocialNetwork[] sns = null;
		int[] ids = client.getLoginSnsIds();
		ArrayList<SocialNetwork> list;
		if (ids != null) {
			list = new ArrayList<SocialNetwork>();
			// The outer loop runs over the enum, so results follow enum declaration order rather
			// than server order, and each network is added at most once even if ids repeats an id.
			// Example: ids {7, 1} with enum order A(1), B(7) gives [A, B].
			for (SocialNetwork sn : SocialNetwork.values()) {
				for (int id : ids) {
					if (id == sn.getId()) {
						list.add(sn);
						break;
					}
				}
			}

			// Second pass drops networks whose platform support NetworkHelper2 reports as
			// unavailable.
			ArrayList<SocialNetwork> available = new ArrayList<SocialNetwork>();
			for (SocialNetwork sn : list) {
				if (NetworkHelper2.isAvailable(sn)) {
					available.add(sn);
				}
			}

			sns = available.toArray(new SocialNetwork[available.size()]);
		}
		return sns;
	}

	/** 执行账号登录，返回结果是登录得到的用户 */
	@SuppressWarnings("unchecked")
	public void login(String phone, String password, String zone,
			final OperationCallback<User> callback) {
		// The argument positions here differ from registerWithToken, which calls the same method:
		// here zone is third and the fourth and fifth are empty, while there the third is empty
		// and verification and zone fill the fourth and fifth.
		client.loginByAccount(phone, password, zone, "", "",
				new ResultCallback() {
					public void onResultOk(Object res) {
						callback.onSuccess((User) res);
					}

					public void onResultError(Throwable t) {
						callback.onFailed(t);
					}
				});
	}

	/** 通过使用第三方平台登录，返回结果是登录得到的用户 */
	public void loginWithNetwork(final SocialNetwork network,
			final OperationCallback<User> callback) {
		doLoginWithNetwork(network, false, callback);
	}

	/** 通过使用第三方平台登录，返回结果是登录得到的用户 */
	public void loginWithNetworkNewAccount(final SocialNetwork network,
			final OperationCallback<User> callback) {
		doLoginWithNetwork(network, true, callback);
	}

	/**
	 * Both public social-login entries share this path and differ only in
	 * createAccountIfNotExists. NetworkHelper2 reports through message codes: 0 cancel, 1
	 * complete, 2 error, -1 platform not integrated. Only code 1 goes on to a server login; the
	 * others end at the callback right away.
	 */
	private void doLoginWithNetwork(final SocialNetwork network,
			boolean createAccountIfNotExists,
			final OperationCallback<User> callback) {
		NetworkHelper2.authorize(client, network, createAccountIfNotExists,
				new Handler.Callback() {
					@SuppressWarnings("unchecked")
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 0: { // onCancel
							callback.onCancel();
						}
							break;

						case 1: { // onComplete
							// The completion payload is a positional array: uid, token, platform
							// string, Gender, raw user map. The casts depend on that exact layout.
							Object[] res = (Object[]) msg.obj;
							String uid = (String) res[0];
							String token = (String) res[1];
							String pf = (String) res[2];
							Gender gender = (Gender) res[3];
							HashMap<String, Object> rawUser = (HashMap<String, Object>) res[4];
							client.loginBySocial(network, uid, token, pf,
									gender, rawUser, new ResultCallback() {
										public void onResultOk(Object res) {
											User u = (User) res;
											// The tabulated user map becomes the extra data for
											// MobSDK.setUser. A null map is replaced by an empty
											// one, and id, nickname and avatar are removed because
											// they are passed as separate arguments.
											HashMap<String, Object> data = (HashMap<String, Object>) u
													.tabulate();
											if (data == null) {
												data = new HashMap<String, Object>();
											} else {
												if (data.containsKey(u.id
														.getName())) {
													data.remove(u.id.getName());
												}

												if (data.containsKey(u.nickname
														.getName())) {
													data.remove(u.nickname
															.getName());
												}

												if (data.containsKey(u.avatar
														.getName())) {
													data.remove(u.avatar
															.getName());
												}
											}

											// The user id comes from the session rather than from
											// the returned User; the avatar argument is the first
											// element of the avatar array when set, otherwise an
											// empty string.
											MobSDK.setUser(
													SessionHelper.getUserId(),
													(String) u.nickname.get(),
													!u.avatar.isNull() ? ((String[]) u.avatar.get())[0] : "", data);
											callback.onSuccess((User) res);
										}

										public void onResultError(Throwable t) {
											callback.onFailed(t);
										}
									});
						}
							break;

						case 2: { // onError
							Throwable t = (Throwable) msg.obj;
							callback.onFailed(t);
						}
							break;

						// Builds a localized error from the string resource, so the caller gets
						// onFailed rather than a thrown exception.
						case -1: { // 未集成该平台
							int couldNotIntegrateThisPlatRes = ResHelper
									.getStringRes(MobSDK.getContext(),
											"umssdk_have_not_integrate_this_plat");
							Throwable t = new Throwable(
									MobSDK.getContext()
											.getString(
													couldNotIntegrateThisPlatRes));
							callback.onFailed(t);
						}
							break;
						}
						return false;
					}
				});
	}

	/** 校验验证码 */
	public void checkVerificationCode(final String phone, final String verCode, final OperationCallback<Boolean> callback) {
		// Code -1 means SMS support is not integrated. For every other code the outcome depends on
		// the payload type: a Throwable goes to onFailed, and anything else is cast to Boolean and
		// passed to onSuccess.
		SmsHelper.verifyCode(phone, verCode, new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case -1: { // 未集成SMSSDK
						int notIntegrateSmsRes = ResHelper.getStringRes(MobSDK.getContext(),
								"umssdk_have_not_integrate_smssdk");
						callback.onFailed(new Throwable(
								MobSDK.getContext().getString(notIntegrateSmsRes)));
					}
					break;

					default: {
						if (msg.obj instanceof Throwable) {
							callback.onFailed((Throwable) msg.obj);
						} else {
							callback.onSuccess((Boolean) msg.obj);
						}
					}
					break;

				}
				return false;
			}
		});
	}

	/** 先确认账号是否已存在，符合预期时再校验验证码 */
	@SuppressWarnings("unchecked")
	public void verifyAccount(final String account, final String verifyCode, final boolean verifyAccountExist,
	                          final OperationCallback<Boolean> callback) {
		// Checks registration first and asks for SMS verification only when existence matches what
		// the caller expects. The "exists" value is compared through String.valueOf, so Boolean
		// true and the string "true" both count, while a missing key ("null") counts as not
		// existing. Example: registering with verifyAccountExist=false on an existing account
		// yields the "account registered" message.
		client.checkRegister(account, verifyCode, new ResultCallback() {
			public void onResultOk(Object res) {
				boolean exists = "true".equals(String.valueOf(
						((HashMap<String, Object>) res).get("exists")));
				if (exists == verifyAccountExist) {
					checkVerificationCode(account, verifyCode, callback);
				} else {
					if (exists) {
						int accountRegisteredRes = ResHelper.getStringRes(MobSDK.getContext(),
								"umssdk_account_registered");
						// The mismatch is routed through onResultError so that it reaches
						// callback.onFailed the same way a server error does.
						onResultError(new Throwable(
								MobSDK.getContext().getString(accountRegisteredRes)));
					} else {
						int accountDoesNotExistsRes = ResHelper.getStringRes(MobSDK.getContext(),
								"umssdk_account_does_not_exists");
						onResultError(new Throwable(
								MobSDK.getContext().getString(accountDoesNotExistsRes)));
					}
				}
			}

			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 获取SMSSDK提供的国家列表 */
	@SuppressWarnings("unchecked")
	public void getCountryList(final OperationCallback<ArrayList<HashMap<String, Object>>> callback) {
		// Only codes -1, 1 and 2 are handled; any other code leaves the callback without a call.
		SmsHelper.fetchCountries(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case -1: { // 未集成SMSSDK
						int notIntegrateSmsRes = ResHelper.getStringRes(MobSDK.getContext(),
								"umssdk_have_not_integrate_smssdk");
						callback.onFailed(new Throwable(
								MobSDK.getContext().getString(notIntegrateSmsRes)));
					}
					break;
					case 1: {
						callback.onSuccess((ArrayList<HashMap<String, Object>>) msg.obj);
					}
					break;
					case 2: {
						Throwable t = (Throwable) msg.obj;
						callback.onFailed(t);
					}
					break;

				}
				return false;
			}
		});
	}

	/** 获取按字母索引的国家数据 */
	public HashMap<Character, ArrayList<String[]>> getCountryCodes() {
		// Synchronous, unlike getCountryList; the map groups country entries under an index
		// character.
		return SmsHelper.getCountryIndex();
	}

	/** 注册一个用户 */
	public void registerUser(final String phone, final String password,
			final String verifyCode, final String zone, User userInfo,
			final OperationCallback<User> callback) {
		// Server result is cast straight to User; userInfo travels with the registration request.
		client.registerByPhone(phone, password, verifyCode, zone, userInfo,
				new ResultCallback() {
					public void onResultOk(Object res) {
						callback.onSuccess((User) res);
					}

					public void onResultError(Throwable t) {
						callback.onFailed(t);
					}
				});
	}

	/**
	 * Sends phone, zone, code and password through the client's resetPassword request; success
	 * carries no value, so onSuccess receives null.
	 */
	public void bindAccount(String phone, String zone, String verCode,
			String password, final OperationCallback<Void> callback) {
		client.resetPassword(phone, zone, verCode, password,
				new ResultCallback() {
					public void onResultOk(Object res) {
						callback.onSuccess(null);
					}

					public void onResultError(Throwable t) {
						callback.onFailed(t);
					}
				});
	}

	/** 更新用户的信息，字段可以是UMS默认的字段，也可以是自定义字段 */
	public void updateUserInfo(HashMap<String, Object> userInfo,
			final OperationCallback<Void> callback) {
		// Values are collected on a fresh User, so only the keys supplied are sent. Keys matching
		// a default field must pass that property's cast check. Other keys are set as custom
		// fields only when their value is a DataType, and are silently skipped otherwise.
		final User user = new User();
		try {
			HashMap defauls = user.getDefaultFields();
			for (String key : userInfo.keySet()) {
				Object value = userInfo.get(key);
				if (defauls.containsKey(key)) {
					ReadWriteProperty p = (ReadWriteProperty) defauls.get(key);
					// A failed cast aborts the whole update before any request, with a message of
					// the form "java.lang.Integer >> java.lang.String" (value class, then property
					// type).
					if (!p.cast(value)) {
						String message = value.getClass().getName() + " >> "
								+ p.getType().getName();
						Throwable t = new ClassCastException(message);
						throw t;
					}
				} else {
					// 非默认字段只接受DataType类型的值，作为自定义字段设置
					if (value instanceof DataType) {
						user.setCustomField(key, (DataType) value);
					}
				}
			}
			client.updateUser(user, new ResultCallback() {
				public void onResultOk(Object res) {
					callback.onSuccess(null);
				}

				public void onResultError(Throwable t) {
					callback.onFailed(t);
				}
			});
		} catch (final Throwable t) {
			// Every Throwable thrown while preparing the update, including the ClassCastException
			// above, is posted through UIHandler, so the failure reaches onFailed from a handler
			// message instead of being thrown to the caller.
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					callback.onFailed(t);
					return false;
				}
			});
		}
	}

	/** 注销当前用户 */
	public void logout(final OperationCallback<Void> callback) {
		// A null callback is allowed; the client then receives null instead of an adapter.
		client.logout(null == callback ? null : new ResultCallback() {
			public void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	public void unbindAccount(String loginAccount, String loginPassword,
			final OperationCallback<Void> callback) {
		// Sends the login account and password to the client's unbindAccount request; success
		// carries no value.
		client.unbindAccount(loginAccount, loginPassword,
				new ResultCallback() {
					public void onResultOk(Object res) {
						callback.onSuccess(null);
					}

					public void onResultError(Throwable t) {
						callback.onFailed(t);
					}
				});
	}

	public void rebindAccount(String phone, String zone, String verCode,
	                          String password, final OperationCallback<Void> callback) {
		// Forwards phone, zone, code and password to the client's bindPhone request; success
		// carries no value.
		client.bindPhone(phone, zone, verCode, password, new ResultCallback() {
			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}

			public void onResultOk(Object res) {
				callback.onSuccess(null);
			}
		});
	}

	public void removeNetworkBinding(final SocialNetwork network,
			final OperationCallback<Void> callback) {
		// Runs the same platform authorization as login without account creation, then sends only
		// the uid from the completion payload to the client's bindSocialId; token, gender and raw
		// user data are ignored here.
		NetworkHelper2.authorize(client, network, false,
				new Handler.Callback() {
					@SuppressWarnings("unchecked")
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 2: { // onError
							Throwable t = (Throwable) msg.obj;
							callback.onFailed(t);
						}
							break;

						case 1: { // onComplete
							Object[] res = (Object[]) msg.obj;
							String uid = (String) res[0];
							client.bindSocialId(network, uid,
									new ResultCallback() {
										public void onResultOk(Object res) {
											callback.onSuccess(null);
										}

										public void onResultError(Throwable t) {
											callback.onFailed(t);
										}
									});
						}
							break;

						case 0: { // onCancel
							callback.onCancel();
						}
							break;

						case -1: { // 未集成该平台
							int couldNotIntegrateThisPlatRes = ResHelper
									.getStringRes(MobSDK.getContext(),
											"umssdk_have_not_integrate_this_plat");
							Throwable t = new Throwable(
									MobSDK.getContext()
											.getString(
													couldNotIntegrateThisPlatRes));
							callback.onFailed(t);
						}
							break;

						}
						return false;
					}
				});
	}

	/** 获取当前登录用户的token */
	public String getToken() {
		// Any Throwable from the session lookup becomes null, so callers cannot tell "no session"
		// from a lookup failure.
		String sessionToken;
		try {
			sessionToken = SessionHelper.getSessionToken();
		} catch (Throwable t) {
			sessionToken = null;
		}
		return sessionToken;
	}

	/** 获取当前登录用户的uid */
	public String getCurrentUserId() {
		// Same null-on-failure rule as getToken.
		String currentUserId;
		try {
			currentUserId = SessionHelper.getUserId();
		} catch (Throwable t) {
			currentUserId = null;
		}
		return currentUserId;
	}

	/**
	 * Shared bridge for every query-based method: the subscriber's doNext runs on a new thread and
	 * onNext/onError are observed on the UI thread, where they become onSuccess/onFailed. Each
	 * doNext below calls onNext once.
	 */
	private <T> void runAsync(RxMob.QuickSubscribe<T> subscriber, final OperationCallback<T> callback) {
		RxMob.create(subscriber).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<T>() {
			@Override
			public void onNext(T t) {
				callback.onSuccess(t);
			}

			@Override
			public void onError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 判断当前用户是否绑定了手机号 **/
	public void isBound(final OperationCallback<Boolean> callback) {
		runAsync(new RxMob.QuickSubscribe<Boolean>() {
			protected void doNext(RxMob.Subscriber<Boolean> subscriber) throws Throwable {
				String token = SessionHelper.getSessionToken();
				String uid = SessionHelper.getUserId();
				// Without both a token and a uid it reports false without querying.
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
					Query q = UMSSDK.getQuery(QueryView.BINDED_LOGIN_METOHDS);
					q.condition(Condition.eq(new User().id.getName(),
							Text.valueOf(SessionHelper.getUserId())));
					String json = q.query();
					Hashon hashon = new Hashon();
					HashMap<String, Object> result = hashon.fromJson(json);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result
							.get("list");

					if (list != null) {
						// Any entry whose bindType reads "0" (phone binding) makes the answer
						// true; String.valueOf lets both the string "0" and a numeric 0 match.
						for (HashMap<String, Object> t : list) {
							String bindType = String.valueOf(t.get("bindType"));
							if ("0".equals(bindType)) {
								// 0 手机绑定
								subscriber.onNext(true);
								return;
							}
						}
					}
				}
				subscriber.onNext(false);
			}
		}, callback);

	}

	public void getUserInfo(String urlPath,
			final OperationCallback<HashMap<String, Object>> callback) {
		client.uploadAvatar(urlPath, new ResultCallback() {
			@SuppressWarnings("unchecked")
			public void onResultOk(Object res) {
				callback.onSuccess((HashMap<String, Object>) res);
			}

			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 获取指定用户的朋友列表 **/
	public void getFriends(final User ofWho, final int offset, final int range, final OperationCallback<ArrayList<User>> callback) {
		// Step one pages through the FRIENDS rows of ofWho, newest agreeAt first, and collects
		// friendId values. Step two loads those users in one query. Step three restores the friend
		// order.
		runAsync(new RxMob.QuickSubscribe<ArrayList<User>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<User>> subscriber) throws Throwable {
				// 首先查询好友关系
				Query query = query(QueryView.FRIENDS);
				query.condition(Condition.eq(new User().id.getName(),
						Text.valueOf((String) ofWho.id.get())));
				query.offset(offset);
				query.size(range);
				String friendsSort="agreeAt";
				query.sort(Sort.desc(friendsSort));
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> map = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> friends = (ArrayList<HashMap<String, Object>>) map
						.get("list");
				// Stays empty when the list is missing, so loadUsers skips its query and the
				// result is an empty list.
				Text[] ids = new Text[0];
				if (friends != null) {
					ArrayList<Text> idList = new ArrayList<Text>();
					for (HashMap<String, Object> t : friends) {
						if (t.containsKey("friendId")) {
							idList.add(Text.valueOf((String) t
									.get("friendId")));
						}
					}
					ids = idList.toArray(new Text[idList.size()]);
				}

				// 查询用户
				ArrayList<User> users;
				users = loadUsers(ids);

				// 按好友关系对用户列表进行排序
				ArrayList<User> tmp = new ArrayList<User>();
				// Reorders users to match ids, because loadUsers returns them in server order. Ids
				// without a user record are dropped, and a repeated id adds its user again.
				// Example: ids [c, a, b] with loaded users [a, b, c] gives [c, a, b].
				for (Text id : ids) {
					for (User u : users) {
						if (id.value().equals(u.id.get())) {
							tmp.add(u);
						}
					}
				}

				subscriber.onNext(tmp);
			}
		}, callback);
	}

	/** 获取指定用户id的用户 **/
	public void getUsersByIds(final String[] userIds, final OperationCallback<ArrayList<User>> callback) {
		// Results follow server order, not the order of userIds; an empty array yields an empty
		// list without a query.
		runAsync(new RxMob.QuickSubscribe<ArrayList<User>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<User>> subscriber) throws Throwable {
				Text[] ids = new Text[userIds.length];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = Text.valueOf(userIds[i]);
				}
				subscriber.onNext((ArrayList<User>) loadUsers(ids));
			}
		}, callback);
	}

	/**
	 * Fetches every listed user in one IN query. The page size is Integer.MAX_VALUE so that all
	 * matches arrive in a single page. Null or empty ids return an empty list without any request.
	 */
	private ArrayList<User> loadUsers(Text[] ids) throws Throwable {
		ArrayList<User> users = new ArrayList<User>();
		if (null != ids && ids.length > 0) {
			Query query = query(QueryView.USERS);
			query.condition(Condition.in(new User().id.getName(), ids));
			query.size(Integer.MAX_VALUE);
			String json = query.query();
			Hashon hashon = new Hashon();
			HashMap<String, Object> map = hashon.fromJson(json);
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
					.get("list");
			if (list != null) {
				for (HashMap<String, Object> t : list) {
					User u  = new User();
					u.parseFromMap(t);
					users.add(u);
				}
			}
		}
		return users;
	}

	public void setFriendNote(User whoseFriend, String newNote,
			final OperationCallback<Void> callback) {
		// The note is sent through the client's addFriend request together with the friend's id.
		client.addFriend((String) whoseFriend.id.get(), newNote, new ResultCallback() {
			protected void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			protected void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 添加用户为好友 **/
	public void addFriend(final User user, final OperationCallback<Void> callback) {
		// Sends a friend request for the user's id through requestFriend; success carries no
		// value.
		client.requestFriend((String) user.id.get(), new ResultCallback() {
			protected void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			protected void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 获取好友添加请求列表 **/
	public void getFriendRequests(final int offset, final int range,
			final OperationCallback<ArrayList<FriendRequest>> callback) {
		// Lists requests addressed to the current session user, paged and ordered by applyAt
		// newest first, each row parsed into a FriendRequest.
		runAsync(new RxMob.QuickSubscribe<ArrayList<FriendRequest>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<FriendRequest>> subscriber) throws Throwable {
				Query query = query(QueryView.FRIEND_REQUESTS);
				query.condition(Condition.eq(new User().id.getName(),
						Text.valueOf(SessionHelper.getUserId())));
				query.offset(offset);
				query.size(range);
				query.sort(Sort.desc("applyAt"));
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> map = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> requests = (ArrayList<HashMap<String, Object>>) map
						.get("list");
				ArrayList<FriendRequest> list = new ArrayList<FriendRequest>();
				if (requests != null) {
					for (HashMap<String, Object> t : requests) {
						FriendRequest r = new FriendRequest();
						r.parseFromMap(t);
						list.add(r);
					}
				}
				subscriber.onNext(list);
			}
		}, callback);
	}

	/** 处理好友请求 **/
	public void setFriendVerification(String requestId, boolean grant,
			final OperationCallback<Void> callback) {
		// Sends the request id and the grant flag through replyFriendRequest; success carries no
		// value.
		client.replyFriendRequest(requestId, grant, new ResultCallback() {
			protected void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			protected void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 获取指定用户的粉丝列表 **/
	public void getFollowers(User ofWho, int offset, int range,
			OperationCallback<ArrayList<User>> callback) {
		getRelationshipUsers(ofWho, offset, range, 1, callback);
	}

	/** 获取指定用户关注的用户列表 **/
	public void getFollowing(User ofWho, int offset, int range,
			OperationCallback<ArrayList<User>> callback) {
		getRelationshipUsers(ofWho, offset, range, 2, callback);
	}

	/** 获取互相关注的用户列表 **/
	public void getEachFollowers(User ofWho, int offset, int range,
			OperationCallback<ArrayList<User>> callback) {
		getRelationshipUsers(ofWho, offset, range, 3, callback);
	}

	/** 按关注关系查询用户：1 粉丝，2 关注的人，3 互相关注 **/
	private void getRelationshipUsers(final User ofWho, final int offset, final int range, final int mode,
			final OperationCallback<ArrayList<User>> callback) {
		runAsync(new RxMob.QuickSubscribe<ArrayList<User>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<User>> subscriber) throws Throwable {
				// 首先查询关注关系
				Query query = query(QueryView.RELATIONSHIP);
				switch (mode) {
				case 1: {
					query.condition(Condition.eq(new User().id.getName(),
							Text.valueOf((String) ofWho.id.get())));
				}
					break;
				case 2: {
					query.condition(Condition.eq("followerId",
							Text.valueOf((String) ofWho.id.get())));
				}
					break;
				case 3: {
					query.condition(Condition.and(
							Condition.eq(new User().id.getName(),
									Text.valueOf((String) ofWho.id.get())),
							Condition.eq("isEachFollow",
									com.mob.jimu.query.data.Number.valueOf(1))));
				}
					break;
				}
				query.sort(Sort.desc("followAt"));
				query.offset(offset);
				query.size(range);
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> map = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> relations = (ArrayList<HashMap<String, Object>>) map
						.get("list");
				Text[] ids = new Text[0];
				if (relations != null) {
					ArrayList<Text> idList = new ArrayList<Text>();
					// Must mirror the filter chosen above: the listed users come from whichever
					// column was not used to match ofWho.
					String idKey = null;
					switch (mode) {
					case 1:
						idKey = "followerId";
						break;
					case 2:
						idKey = new User().id.getName();
						break;
					case 3:
						idKey = "followerId";
						break;
					}
					for (HashMap<String, Object> t : relations) {
						if (t.containsKey(idKey)) {
							idList.add(Text.valueOf((String) t.get(idKey)));
						}
					}
					ids = idList.toArray(new Text[idList.size()]);
				}

				// 查询用户
				ArrayList<User> users;
				users = loadUsers(ids);

				// 按关注关系对用户列表进行排序
				ArrayList<User> tmp = new ArrayList<User>();
				// Restores the followAt order from the relationship query; ids without a loaded
				// user are dropped.
				for (Text id : ids) {
					for (User u : users) {
						if (id.value().equals(u.id.get())) {
							tmp.add(u);
						}
					}
				}

				subscriber.onNext(tmp);
			}
		}, callback);
	}

	/** 取消好友关系 **/
	public void removeFriend(User friend, final OperationCallback<Void> callback) {
		client.deleteFriend((String) friend.id.get(), new ResultCallback() {
			protected void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			protected void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 关注某人 **/
	public void follow(User toWho, final OperationCallback<Void> callback) {
		client.follow((String) toWho.id.get(), new ResultCallback() {
			protected void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			protected void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 取消关注 **/
	public void unfollow(User followed, final OperationCallback<Void> callback) {
		client.stopFollow((String) followed.id.get(),
				new ResultCallback() {
					protected void onResultOk(Object res) {
						callback.onSuccess(null);
					}

					protected void onResultError(Throwable t) {
						callback.onFailed(t);
					}
				});
	}

	/** 获取已屏蔽的用户列表 **/
	public void getBlockedUsers(final User ofWho, final int offset, final int range, final OperationCallback<ArrayList<User>> callback) {
		// Pages through the BLOCKS rows of ofWho, newest addAt first; the listed users come from
		// the blackerId column and are reordered to match those rows.
		runAsync(new RxMob.QuickSubscribe<ArrayList<User>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<User>> subscriber) throws Throwable {
				// 首先查询屏蔽关系
				Query query = query(QueryView.BLOCKS);
				query.sort(Sort.desc("addAt"));
				query.condition(Condition.eq(new User().id.getName(),
						Text.valueOf((String) ofWho.id.get())));
				query.offset(offset);
				query.size(range);
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> map = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> blacks = (ArrayList<HashMap<String, Object>>) map
						.get("list");
				Text[] ids = new Text[0];
				if (blacks != null) {
					ArrayList<Text> idList = new ArrayList<Text>();
					for (HashMap<String, Object> t : blacks) {
						if (t.containsKey("blackerId")) {
							idList.add(Text.valueOf((String) t
									.get("blackerId")));
						}
					}
					ids = idList.toArray(new Text[idList.size()]);
				}

				// 查询用户
				ArrayList<User> users;
				users = loadUsers(ids);

				// 按屏蔽关系对用户列表进行排序
				ArrayList<User> tmp = new ArrayList<User>();
				for (Text id : ids) {
					for (User u : users) {
						if (id.value().equals(u.id.get())) {
							tmp.add(u);
						}
					}
				}

				subscriber.onNext(tmp);
			}
		}, callback);
	}

	/** 加某人为屏蔽用户 **/
	public void block(User toWho, final OperationCallback<Void> callback) {
		client.block((String) toWho.id.get(), new ResultCallback() {
			protected void onResultOk(Object res) {
				callback.onSuccess(null);
			}

			protected void onResultError(Throwable t) {
				callback.onFailed(t);
			}
		});
	}

	/** 从屏蔽列表中移除某人 **/
	public void unblock(User removeThis,
			final OperationCallback<Void> callback) {
		client.stopBlock((String) removeThis.id.get(),
				new ResultCallback() {
					protected void onResultOk(Object res) {
						callback.onSuccess(null);
					}

					protected void onResultError(Throwable t) {
						callback.onFailed(t);
					}
				});
	}

	/** 搜索用户 **/
	public void searchUsers(final Condition condition, final int offset, final int range,
	                        final OperationCallback<ArrayList<User>> callback) {
		// The caller's condition is used unchanged on the USERS view; results keep server order
		// and a missing list gives an empty result.
		runAsync(new RxMob.QuickSubscribe<ArrayList<User>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<User>> subscriber) throws Throwable {
				Query query = query(QueryView.USERS);
				query.condition(condition);
				query.offset(offset);
				query.size(range);
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> map = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> users = (ArrayList<HashMap<String, Object>>) map
						.get("list");
				ArrayList<User> list = new ArrayList<User>();
				if (users != null) {
					for (HashMap<String, Object> t : users) {
						User u = new User();
						u.parseFromMap(t);
						list.add(u);
					}
				}
				subscriber.onNext(list);
			}
		}, callback);
	}

	/** 查询当前用户的好友列表，返回其中的uid在ids当中的好友 **/
	public void getFriendIdsIn(final Text[] ids,
			final OperationCallback<Set<String>> callback) {
		// Limits the current user's FRIENDS rows to those whose friendId is in ids and returns the
		// matching friendId values; the Set removes repeats.
		runAsync(new RxMob.QuickSubscribe<Set<String>>() {
			protected void doNext(RxMob.Subscriber<Set<String>> subscriber) throws Throwable {
				Query query = query(QueryView.FRIENDS);
				query.condition(Condition.and(Condition.eq(
						new User().id.getName(),
						Text.valueOf(SessionHelper.getUserId())),
						Condition.in("friendId", ids)));
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> result = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> list;
				list = (ArrayList<HashMap<String, Object>>) result.get("list");
				Set<String> fs = new HashSet<String>();
				if (list != null) {
					for (HashMap<String, Object> m : list) {
						if (m.containsKey("friendId")) {
							fs.add((String) m.get("friendId"));
						}
					}
				}
				subscriber.onNext(fs);
			}
		}, callback);
	}

	/** 判断是否已关注了WHO **/
	public void isFollowing(User who, final OperationCallback<Boolean> callback) {
		checkRelationship(who, 2, callback);
	}

	/** 判断WHO是否已经关注了我 **/
	public void isFollowedBy(User followed,
			final OperationCallback<Boolean> callback) {
		checkRelationship(followed, 1, callback);
	}

	/** 判断是否互相关注 **/
	public void isEachFollowing(User who,
			final OperationCallback<Boolean> callback) {
		checkRelationship(who, 3, callback);
	}

	/**
	 * All modes are seen from the current session user: 1 looks for a row owned by the current
	 * user with ofWho as followerId, meaning ofWho follows them; 2 looks for a row owned by ofWho
	 * with the current user as followerId; 3 is mode 2 plus isEachFollow = 1. A non-empty result
	 * means true.
	 */
	private void checkRelationship(final User ofWho, final int mode,
			final OperationCallback<Boolean> callback) {
		runAsync(new RxMob.QuickSubscribe<Boolean>() {
			protected void doNext(RxMob.Subscriber<Boolean> subscriber) throws Throwable {
				Query query = query(QueryView.RELATIONSHIP);
				switch (mode) {
				case 1: {
					query.condition(Condition.and(
							Condition.eq(new User().id.getName(),
									Text.valueOf(SessionHelper.getUserId())),
							Condition.eq("followerId",
									Text.valueOf((String) ofWho.id.get()))));
				}
					break;
				case 2: {
					query.condition(Condition.and(Condition.eq(
							new User().id.getName(),
							Text.valueOf((String) ofWho.id.get())),
							Condition.eq("followerId", Text.valueOf(SessionHelper
									.getUserId()))));
				}
					break;
				case 3: {
					query.condition(Condition.and(
							Condition.eq(new User().id.getName(),
									Text.valueOf((String) ofWho.id.get())),
							Condition.eq("followerId",
									Text.valueOf(SessionHelper.getUserId())),
							Condition.eq("isEachFollow",
									com.mob.jimu.query.data.Number.valueOf(1))));
				}
					break;
				}
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> result = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> list;
				list = (ArrayList<HashMap<String, Object>>) result.get("list");
				// A missing list and an empty list both give false.
				subscriber.onNext(null != list && !list.isEmpty());
			}
		}, callback);
	}

	/** 判断是否已屏蔽了WHO **/
	public void isBlocked(final User who,
			final OperationCallback<Boolean> callback) {
		// True when the current user's BLOCKS rows include one whose blackerId is who's id.
		runAsync(new RxMob.QuickSubscribe<Boolean>() {
			protected void doNext(RxMob.Subscriber<Boolean> subscriber) throws Throwable {
				Query query = query(QueryView.BLOCKS);
				query.condition(Condition.and(
						Condition.eq(new User().id.getName(),
								Text.valueOf(SessionHelper.getUserId())),
						Condition.eq("blackerId",
								Text.valueOf((String) who.id.get()))));
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> result = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> list;
				list = (ArrayList<HashMap<String, Object>>) result.get("list");
				subscriber.onNext(null != list && !list.isEmpty());
			}
		}, callback);
	}

	/** 获取当前用户未处理的好友请求id **/
	public void getUnprocessedRequestIds(
			final OperationCallback<ArrayList<String>> callback) {
		runAsync(new RxMob.QuickSubscribe<ArrayList<String>>() {
			protected void doNext(RxMob.Subscriber<ArrayList<String>> subscriber) throws Throwable {
				// Requests only the id field of every unprocessed request for the current user,
				// with no page limit; a missing list counts as empty and rows without an id are
				// skipped.
				int status = FriendRequest.RequestStatus.UNPROCESSED.getStatus();
				Query query = query(QueryView.FRIEND_REQUESTS);
				query.condition(Condition.and(Condition.eq(
						new User().id.getName(),
						Text.valueOf(SessionHelper.getUserId())),
						Condition.eq((new FriendRequest().status.getName()),
								com.mob.jimu.query.data.Number
										.valueOf(status))));
				query.fields(new String[] { new FriendRequest().id.getName() });
				query.size(Integer.MAX_VALUE);
				String json = query.query();
				Hashon hashon = new Hashon();
				HashMap<String, Object> result = hashon.fromJson(json);
				ArrayList<HashMap<String, Object>> list;
				list = (ArrayList<HashMap<String, Object>>) result.get("list");
				ArrayList<String> ids = new ArrayList<String>();
				for (HashMap<String, Object> item : list != null ? list : new ArrayList<HashMap<String, Object>>()) {
					String id = (String) item
							.get(new FriendRequest().id.getName());
					if (id != null) {
						ids.add(id);
					}
				}
				subscriber.onNext(ids);
			}
		}, callback);
	}

    /**
     * Reuses loginByAccount with the session token and openId in the first two positions, an empty
     * third argument, and verification and zone last; the result is cast to User as in login.
     */
    public void registerWithToken(String sessionToken, String openId, String verification, String zone, final OperationCallback<User> callback) {
        client.loginByAccount(sessionToken, openId, "", verification, zone, new ResultCallback() {
            public void onResultOk(Object res) {
                callback.onSuccess((User) res);
            }

            public void onResultError(Throwable t) {
                callback.onFailed(t);
            }
        });
    }
}
