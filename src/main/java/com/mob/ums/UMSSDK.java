package com.mob.ums;

import android.text.TextUtils;

import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.data.Text;
import com.mob.tools.proguard.PublicMemberKeeper;
import com.mob.ums.biz.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/** 用户管理系统的客户端接入工具。 */
public class UMSSDK implements PublicMemberKeeper {

	static {
		
		String[] vs = "".split("");
		int v = 0;
		for (String s : vs) {
			v = v * 100 + Integer.parseInt(s);
		}
		SDK_VERSION_CODE = v;
		init();
	}

	public static final String SDK_VERSION_NAME = "";
	public static final int SDK_VERSION_CODE;
	public static String sdkTag = "";

	private static UserManager service;

	/** 初始化服务 */
	private static synchronized void init() {
		if (service == null) {
			service = new UserManager();
		}
	}
	
	/**
	 * 获取一个查询操作对象
	 * 
	 * @param view
	 *            查询视图
	 * @return 查询操作对象
	 */
	public static Query getQuery(QueryView view) {
		init();
		return service.query(view);
	}

	/**
	 * 获取支持的社交网络平台
	 */
	public static SocialNetwork[] getAvailableSocialLoginWays() {
		init();
		return service.getSocialNetworks();
	}

	/**
	 * 使用指定手机号码和密码登录用户。
	 * 
	 * @param zone
	 *            手机号码的区域代码。
	 * @param phone
	 *            手机号码
	 * @param password
	 *            密码
	 * @param callback
	 *            登录结果的事件监听器
	 */
	public static void loginWithPhoneNumber(String zone, String phone, String password, OperationCallback<User> callback) {
		init();
		service.login(zone, phone, password, callback);
	}

	/**
	 * 使用指定社交网络平台的帐号登录用户。
	 * 
	 * @param socialNetwork
	 *            指定的社交网络平台
	 * @param callback
	 *            登录结果的事件监听器
	 */
	public static void loginWithSocialAccount(SocialNetwork socialNetwork, OperationCallback<User> callback) {
		init();
		service.loginWithNetwork(socialNetwork, callback);
	}

	/**
	 * 使用指定社交网络平台的联合帐号登录用户。
	 * 
	 * @param socialNetwork
	 *            指定的社交网络平台
	 * @param callback
	 *            登录结果的事件监听器
	 */
	public static void loginWithSocialUnionAccount(SocialNetwork socialNetwork, OperationCallback<User> callback) {
		init();
		service.loginWithNetworkNewAccount(socialNetwork, callback);
	}

	/**
	 * 获取所有支持的手机号码区域名称
	 * 
	 * @return 支持的手机号码区域名称
	 */
	public static HashMap<Character, ArrayList<String[]>> getAllVCodeCountries() {
		init();
		return service.getCountryCodes();
	}

	/**
	 * 获取可用的手机号码区域列表，列表将异步返回。
	 * 
	 * @param callback
	 *            回调
	 */
	public static void getAvailableVCodeCountries(OperationCallback<ArrayList<HashMap<String, Object>>> callback) {
		init();
		service.getCountryList(callback);
	}

	/**
	 * 为注册请求向指定区域的手机号码发送验证码。
	 * 
	 * @param zone
	 *            手机号码的区域代码
	 * @param phone
	 *            手机号码
	 * @param callback
	 *            验证码发送结果的事件监听器
	 */
	public static void sendVerifyCodeForRegitser(final String zone, final String phone, final OperationCallback<Boolean> callback) {
		init();
		service.verifyAccount(zone, phone, false, callback);
	}

	/**
	 * 为密码重置请求向指定区域的手机号码发送验证码。
	 * 
	 * @param zone
	 *            手机号码的区域代码
	 * @param phone
	 *            手机号码
	 * @param callback
	 *            验证码发送结果的事件监听器
	 */
	public static void   sendVerifyCodeForResetPassword(String zone, String phone, final OperationCallback<Boolean> callback) {
		init();
		service.verifyAccount(zone, phone, true, callback);
	}

	/**
	 * 使用指定手机号码、验证码和密码注册用户。
	 * 
	 * @param zone
	 *            号码所属区域代码
	 * @param phone
	 *            手机号码
	 * @param password
	 *            要设置的密码
	 * @param vcode
	 *            已通过该手机号码发送过来的验证码
	 * @param user
	 *            用户信息
	 * @param callback
	 *            注册结果的事件监听器
	 */
	public static void registerWithPhoneNumber(String zone, String phone, String password, String vcode,
			User user, OperationCallback<User> callback) {
		init();
		service.registerUser(zone, phone, password, vcode, user, callback);
	}

	/**
	 * 为指定手机号码的账号重置密码
	 * 
	 * @param zone
	 *            手机号码的区域代码
	 * @param phone
	 *            手机号码
	 * @param vCode
	 *            已通过该手机号码发送过来的验证码
	 * @param password
	 *            要设的密码
	 * @param callback
	 *            重置结果的事件监听器
	 */
	public static void resetPasswordWithPhoneNumber(String zone, String phone, String vCode,
			String password, OperationCallback<Void> callback) {
		init();
		service.bindAccount(zone, phone, vCode, password, callback);
	}

	/**
	 * 更新当前登入的用户信息。要设置的用户信息是key-value键值对，key代表要设置的用户属性，value代表要设置的值。
	 * 
	 * @param changed
	 *            要更新的字段及值
	 * @param callback
	 *            更新结果的事件监听器
	 */
	public static void updateUserInfo(HashMap<String, Object> changed, OperationCallback<Void> callback) {
		init();
		service.updateUserInfo(changed, callback);
	}

	/**
	 * 退出当前用户的登录
	 * 
	 * @param callback
	 *            退出结果的事件监听器
	 */
	public static void logout(OperationCallback<Void> callback) {
		init();
		service.logout(callback);
	}

	/**
	 * 为当前用户修改密码
	 * 
	 * @param oldPwd
	 *            原密码
	 * @param password
	 *            要设的密码
	 * @param callback
	 *            修改密码结果的事件监听器
	 */
	public static void changePassword(String oldPwd, String password, OperationCallback<Void> callback) {
		init();
		service.unbindAccount(oldPwd, password, callback);
	}

	/**
	 * 为当前用户绑定指定手机号码
	 * 
	 * @param zone
	 *            手机区域代码
	 * @param phone
	 *            手机号码
	 * @param vCode
	 *            要绑定的手机号码收到的验证码
	 * @param password
	 *            要设的密码
	 * @param callback
	 *            绑定结果的事件监听器
	 */
	public static void bindPhone(String zone, String phone, String vCode, String password,
			OperationCallback<Void> callback) {
		init();
		service.rebindAccount(zone, phone, vCode, password, callback);
	}

	/**
	 * 为当前用户绑定指定社交网络平台的帐号
	 * 
	 * @see #getAvailableSocialLoginWays()
	 * @param socialNetwork
	 *            指定的社交网络平台
	 * @param callback
	 *            绑定结果的事件监听器
	 */
	public static void bindSocialAccount(SocialNetwork socialNetwork, OperationCallback<Void> callback) {
		init();
		service.removeNetworkBinding(socialNetwork, callback);
	}
	
	/**
	 * 获取当前用户登录的令牌
	 * @return 用户令牌
	 */
	public static String getLoginUserToken() {
		init();
		return service.getToken();
	}
	
	/**
	 * 获取当前用户登录的用户标识
	 * @return 用户标识
	 */
	public static String getLoginUserId() {
		init();
		return service.getCurrentUserId();
	}
	
	/**
	 * 登录状态
	 * @return 是否已登录
	 */
	public static boolean amILogin() {
		String token = getLoginUserToken();
		boolean isLogined = !TextUtils.isEmpty(token);
		
		if (isLogined) {
			String uid = getLoginUserId();
			isLogined = !TextUtils.isEmpty(uid);
		}
		
		return isLogined;
	}
	
	/**
	 * 当前用户是否绑定了手机号码
	 * @param callback 回调
	 */
	public static void isBindPhone(OperationCallback<Boolean> callback) {
		init();
		service.isBound(callback);
	}
	
	/**
	 * 指定用户对象是当前登录用户
	 * @param u 用户
	 * @return 是否是当前用户
	 */
	public static boolean isMe(User u) {
		boolean isMe = false;
		
		if (u != null) {
			isMe = ((String) u.id.get()).equals(getLoginUserId());
		}
		
		return isMe;
	}
	
	/**
	 * 上传头像
	 * @param avatarFilepath 指定的头像文件路径
	 * @param callback 上传结果的事件监听器
	 */
	public static void uploadAvatar(String avatarFilepath, final OperationCallback<HashMap<String, Object>> callback) {
		init();
		service.getUserInfo(avatarFilepath, callback);
	}
	
	/**
	 * 获取当前已登录的用户，未找到时返回空的用户对象。
	 * @param callback 回调
	 */
	public static void getLoginUser(final OperationCallback<User> callback) {
		init();
		getUserListByIDs(new String[] { getLoginUserId() }, new OperationCallback<ArrayList<User>>() {

			@Override
			public void onSuccess(ArrayList<User> users) {
				try {
					User u = null;
					if (users.size() > 0) {
						u = users.get(0);
					} else {
						u = new User();
					}
					callback.onSuccess(u);
				} catch (Throwable t) {
					callback.onFailed(t);
				}
			}

			@Override
			public void onFailed(Throwable t) {
				callback.onFailed(t);
			}
			
		});
		
	}
	
	/**
	 * 获取指定id列表对应的用户列表
	 * @param ids 用户 id 列表
	 * @param callback 回调
	 */
	public static void getUserListByIDs(String[] ids, OperationCallback<ArrayList<User>> callback) {
		init();
		service.getUsersByIds(ids, callback);
	}
	
	/**
	 * 获取好友列表
	 * @param user 指定用户
	 * @param page 请求页数
	 * @param pageSize 每页大小
	 * @param callback 结果监听器
	 */
	public static void getFrinds(User user, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		init();
		service.getFriends(user, page, pageSize, callback);
	}

	/**
	 * 添加指定用户为当前登录用户的好友
	 * 
	 * @param user
	 *            需要添加的好友
	 * @param msg
	 *            添加请求信息
	 * @param callback
	 *            添加请求结果的事件监听器
	 */
	public static void addFriend(User user, String msg, OperationCallback<Void> callback) {
		init();
		service.setFriendNote(user, msg, callback);
	}
	
	/**
	 * 删除指定用户的好友
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void deleteFriend(User user, OperationCallback<Void> callback) {
		init();
		service.deleteFriend(user, callback);
	}
	
	/**
	 * 获取添加好友的请求
	 * @param page 页数
	 * @param pageSize 每页大小
	 * @param callback 回调
	 */
	public static void getAddFriendRequests(int page, int pageSize, OperationCallback<ArrayList<FriendRequest>> callback) {
		init();
		service.getFriendRequests(page, pageSize, callback);
	}
	
	/**
	 * 回复好友添加请求
	 * @param requestId 请求标识
	 * @param accept 是否是同意
	 * @param callback 回调
	 */
	public static void replyFriendRequesting(String requestId, boolean accept, OperationCallback<Void> callback) {
		init();
		service.setFriendVerification(requestId, accept, callback);
	}
	
	/**
	 * 获取指定用户的粉丝列表
	 * @param user 指定用户
	 * @param page 请求页数
	 * @param pageSize 每页大小
	 * @param callback 结果监听器
	 */
	public static void getFans(User user, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		init();
		service.getFollowers(user, page, pageSize, callback);
	}
	
	/**
	 * 删除指定的粉丝
	 * @param user 指定用户
	 * @param callback 结果监听器
	 */
	public static void deleteFans(User user, OperationCallback<Void> callback) {
		init();
		service.unfollow(user, callback);
	}
	
	/**
	 * 获取指定用户的关注列表
	 * @param user 指定用户
	 * @param page 请求页数
	 * @param pageSize 每页大小
	 * @param callback 结果监听器
	 */
	public static void getFollowings(User user, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		init();
		service.getFollowing(user, page, pageSize, callback);
	}
	
	/**
	 * 关注指定用户
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void followUser(User user, OperationCallback<Void> callback) {
		init();
		service.follow(user, callback);
	}
	
	/**
	 * 停止关注指定用户
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void stopFollow(User user, OperationCallback<Void> callback) {
		init();
		service.removeFriend(user, callback);
	}
	
	/**
	 * 获取指定用户的互相关注列表
	 * @param user 指定用户
	 * @param page 请求页数
	 * @param pageSize 每页大小
	 * @param callback 结果监听器
	 */
	public static void getRFriends(User user, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		init();
		service.getEachFollowers(user, page, pageSize, callback);
	}
	
	/**
	 * 获取指定用户的黑名单列表
	 * @param user 指定用户
	 * @param page 请求页数
	 * @param pageSize 每页大小
	 * @param callback 结果监听器
	 */
	public static void getBlockings(User user, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		init();
		service.getBlockedUsers(user, page, pageSize, callback);
	}
	
	/**
	 * 将指定用户加入黑名单
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void blockUser(User user, OperationCallback<Void> callback) {
		init();
		service.block(user, callback);
	}
	
	/**
	 * 将指定用户移出黑名单
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void stopBlock(User user, OperationCallback<Void> callback) {
		init();
		service.unblock(user, callback);
	}
	
	/**
	 * 按关键字模糊搜索用户（id、昵称、手机）。
	 * @param keyword 指定关键字
	 * @param page 页码
	 * @param pageSize 每页大小
	 * @param callback 结果监听器
	 */
	public static void search(String keyword, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		search(Condition.or(
			Condition.like(new User().id.getName(), Text.valueOf(keyword)),
			Condition.like(new User().nickname.getName(), Text.valueOf(keyword)),
			Condition.like(new User().phone.getName(), Text.valueOf(keyword))
		), page, pageSize, callback);
	}
	
	/**
	 * 通过查询条件搜索用户
	 * 
	 * @param query
	 *            查询条件
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页大小
	 * @param callback
	 *            结果监听器
	 */
	public static void search(Condition query, int page, int pageSize, OperationCallback<ArrayList<User>> callback) {
		init();
		service.searchUsers(query, page, pageSize, callback);
	}
	
	/**
	 * 判断指定列表中哪些是当前登录用户的好友，并返回这些好友的id
	 * @param phones 待判断的列表
	 * @param callback 回调
	 */
	public static void isMyFriends(Text[] phones, OperationCallback<Set<String>> callback) {
		init();
		service.getFriendIdsIn(phones, callback);
	}
	
	/**
	 * 指定用户是当前登录用户的粉丝
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void isMyFans(User user, OperationCallback<Boolean> callback) {
		init();
		service.isFollowing(user, callback);
	}
	
	/**
	 * 当前登录用户关注了指定用户
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void isMyFollowing(User user, OperationCallback<Boolean> callback) {
		init();
		service.isFollowedBy(user, callback);
	}
	
	/**
	 * 指定用户是当前登录用户的互相关注用户
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void isMyRFriend(User user, OperationCallback<Boolean> callback) {
		init();
		service.isEachFollowing(user, callback);
	}
	
	/**
	 * 指定用户是当前登录用户的黑名单用户
	 * @param user 指定用户
	 * @param callback 回调
	 */
	public static void isMyBlocking(User user, OperationCallback<Boolean> callback) {
		init();
		service.isBlocked(user, callback);
	}
	
	/**
	 * 获取新好友请求
	 * @param callback 回调
	 */
	public static void getNewFriendsCount(OperationCallback<ArrayList<String>> callback) {
		init();
		service.getUnprocessedRequestIds(callback);
	}
	
	/**
	 * 手机验证码+token方式登陆
	 * @param zone 手机区域
	 * @param phone 手机号码
	 * @param vCode 验证码
	 * @param token 令牌
	 * @param callback 回调
	 */
	public static void loginWithPhoneVCode(String zone, String phone, String vCode, String token, final OperationCallback<User> callback) {
		init();
		service.registerWithToken(zone, phone, vCode, token, callback);
	}
	
	/**
	 * 发送手机验证码
	 * @param zone 手机区域
	 * @param phone 手机号码
	 * @param callback 回调
	 */
	public static void sendVerifyCode(String zone, String phone, final OperationCallback<Boolean> callback) {
		init();
		service.checkVerificationCode(zone, phone, callback);
	}
}
