/*
 * Shares a webpage link through the WeChat OpenSDK. getInstance creates the single manager on
 * first use; that manager keeps the application context and registers the app id with the SDK.
 * shareByWeixin builds a webpage message from a ShareContentWebpage, adds a thumbnail decoded from
 * a drawable resource, and sends it to a friend chat or to the timeline. ShareContentWebpage is a
 * non-static inner class, so it is created from a manager instance.
 */
package com.telraria.app.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：shareType 0 分享给好友，1 分享到朋友圈
 */
public class WeixinShareManager {

	// 微信开放平台AppID
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	private static WeixinShareManager instance;

	private Context context;
	private IWXAPI wxApi;

	private WeixinShareManager(Context context) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// Activity.
		this.context = context.getApplicationContext();
		wxApi = WXAPIFactory.createWXAPI(this.context, WEIXIN_APP_ID, true);
		wxApi.registerApp(WEIXIN_APP_ID);
	}

	public static WeixinShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new WeixinShareManager(context);
		}
		return instance;
	}

	public void shareByWeixin(ShareContentWebpage content, int shareType) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content.title;
		msg.description = content.content;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), content.pictureResource);
		// decodeResource gives null for a resource it cannot decode; the message is then sent with
		// no thumbnail.
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each request's transaction string distinct, so a response can be
		// matched to its request.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Only 1 selects the timeline; 0 or any other value sends to a chat.
		req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/**
	 * 网页类型的分享内容
	 */
	public class ShareContentWebpage {
		private String title;
		private String content;
		private String url;
		private int pictureResource;

		/**
		 * Being an inner class, this needs an enclosing instance, as in manager.new
		 * ShareContentWebpage(...).
		 */
		public ShareContentWebpage(String title, String content, String url, int pictureResource, int shareWay) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
		}
	}
}
