/*
 * Stand-in for the social-login library's platform list, written for this project: only the
 * platforms that its code names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
