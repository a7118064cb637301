/*
 * A Robolectric test that starts WXEntryActivity with a signed, successful SendAuth answer and
 * checks what it does. loginAnswer packs the response into the extras along with the message
 * fields the SDK verifies. The test then reads the application's broadcasts and the activity's
 * finishing flag.
 */
package com.melbelia.zhangyu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat's login answer, signed the way the SDK checks it. */
    private static Intent loginAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // An errCode of 0 marks success, and the broadcast is expected to carry the same value
        // back.
        resp.errCode = 0;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        // The checksum is computed from the same content, SDK version and package that go into the
        // extras, so those three must change together.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    @Test
    public void loginAnswerIsBroadcastAndTheActivityCloses() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, loginAnswer("c0de")).setup().get();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast is expected, so either a second send or none at all fails the
        // test.
        assertEquals(1, sent.size());
        Intent broadcast = sent.get(0);
        assertEquals("com.melbelia.zhangyu.weixinshare", broadcast.getAction());
        assertEquals(0, broadcast.getIntExtra("errCode", -1));
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, broadcast.getIntExtra("type", -1));
        assertTrue(broadcast.hasExtra("msg"));
        assertEquals("c0de", broadcast.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }
}
