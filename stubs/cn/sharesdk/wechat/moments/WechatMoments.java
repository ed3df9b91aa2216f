/*
 * Stand-in for ShareSDK's WeChat Moments platform (not served): only its share parameters, which
 * the callers make and set a share type on.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static class ShareParams {
		private int shareType;

		/**
		 * The type is stored and never read, and no other share field exists here.
		 */
		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
