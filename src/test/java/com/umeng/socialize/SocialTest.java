/*
 * Tests two library calls whose results arrive later. In the first, the listener records the
 * platform, the access_token from the bundle and whether it ran on the main looper; the expected
 * list shows the instance built with false reporting WEIXIN, the one built with true reporting
 * WEIXIN_CIRCLE, each token being "token-" plus the code passed in. The second test waits until
 * the file passed in no longer exists.
 */
package com.umeng.socialize;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ResUtil;
import com.umeng.socialize.weixin.a.a;
import com.veldania.juli.HostTest;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SocialTest extends HostTest {

	@Test
	public void weixinAuthCodeGivesTokenBundleOnMainThread() {
		List<String> calls = new ArrayList<String>();
		a.Listener listener = (Bundle bundle, SHARE_MEDIA platform) -> calls.add(platform + " "
				+ bundle.getString("access_token") + " " + (Looper.myLooper() == Looper.getMainLooper()));
		new a(listener, false).b("abc");
		// Waiting for the first result before the second call keeps the two entries in a known
		// order for the final comparison.
		await("WEIXIN", () -> calls.size() == 1);
		new a(listener, true).b("xyz");
		await("WEIXIN_CIRCLE", () -> calls.size() == 2);
		assertEquals("[WEIXIN token-abc true, WEIXIN_CIRCLE token-xyz true]", calls.toString());
	}

	@Test
	public void resUtilDeletesFileInBackground() throws IOException {
		// createTempFile makes the file exist first, so the wait can only end once it has been
		// deleted.
		File file = File.createTempFile("social", ".tmp");
		ResUtil.b(file);
		await("deletion", () -> !file.exists());
	}
}
