package com.umeng.socialize.weixin.a;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.o;

class e extends o {
	final a a;
	private final String b;

	e(a owner, String code) {
		this.a = owner;
		this.b = code;
	}

	@Override
	protected void a(Object result) {
		a((Bundle) result);
	}

	@Override
	protected Object b() {
		return d();
	}

	protected Bundle d() {
		String v = com.umeng.socialize.weixin.b.a.a(this.b);
		return this.a.a(v);
	}

	protected void a(Bundle bundle) {
		super.a(bundle);
		// The result is reported as WEIXIN_CIRCLE when the owner's k flag is set, otherwise as
		// WEIXIN.
		this.a.U.a(bundle, this.a.k ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}
}
