/*
 * Exposes a JavaScript-callable method that reads a user's identity from a JSON "msg" string,
 * initialises the Mob SDK, registers that user and opens the shop page with a callback that clears
 * the user on logout.
 */
package zhangyu.melbelia.com.mobshopsdk;

import com.mob.MobSDK;
import com.mob.shop.datatype.entity.Order;
import com.mob.shop.gui.Callback;
import com.mob.shop.gui.ShopGUI;
import com.mob.shop.gui.pay.customizedpay.CustomizedPayListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class mobshopsdk extends UZModule {

	public mobshopsdk(UZWebView webView) {
		super(webView);
	}

   public void jsmethod_showShopActivity(UZModuleContext context) {
		String userId = null;
		String nickname = null;
		String avatar = null;
		// Parsing stops at the first missing key, so the fields after it stay null, and malformed
		// JSON leaves all three null; the SDK still receives them below.
		String mData = context.optString("msg");
		try {
			JSONObject jsonObject = new JSONObject(mData);
			userId = jsonObject.getString("company_username");
			nickname = jsonObject.getString("username");
			avatar = jsonObject.getString("avatar");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MobSDK.init(getContext(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
		MobSDK.setUser(userId, nickname, avatar, null);
		Callback callback = new Callback() {
			@Override
			public boolean pay(Order order, CustomizedPayListener listener) {
				return false;
			}

			@Override
			public void logout() {
				// The base logout runs first, then the user registered above is cleared from the
				// SDK.
				super.logout();
				MobSDK.clearUser();
			}
		};
		ShopGUI.showShopPage(callback);
	}
}
