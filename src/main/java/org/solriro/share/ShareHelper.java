/*
 * Sends a share request by target type. Each of the four social types builds a ShareAction with
 * the title, text, target url and image, and that action calls back through the listener. LINK
 * copies the url to the clipboard and reports success at once. QRCODE, UNKNOWN and any other type
 * do nothing and never call the listener.
 */
package org.solriro.share;

import android.content.Context;
import android.text.ClipboardManager;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.c.a;
import com.umeng.socialize.media.f;

import org.solriro.share.ShareTypes.ShareType;
import org.solriro.student.ZuTingApp;
import org.solriro.widget.base.BaseActivity;

public final class ShareHelper {
	
	public final static void share(BaseActivity activity, ShareType type, String title, String content, String image, String url, ShareResultListener listener) {
		// Config.dialog is set through the class, so it is shared static state, and each call
		// replaces it with a new ProgressDialog bound to the calling activity.
		Config.dialog = new ProgressDialog(activity);
		switch (type) {
			case WECHAT:
				new ShareAction(activity)
					.setPlatform(a.WEIXIN)
					.withTitle(title)
					.withText(content)
					.withTargetUrl(url)
					.withMedia(new f(activity, image))
					.setCallback(listener)
					.share();
				break;
			case WECIRCLE:
				new ShareAction(activity)
					.setPlatform(a.WEIXIN_CIRCLE)
					.withTitle(title)
					.withText(content)
					.withTargetUrl(url)
					.withMedia(new f(activity, image))
					.setCallback(listener)
					.share();
				break;
			case QQ:
				new ShareAction(activity)
					.setPlatform(a.QQ)
					.withTitle(title)
					.withText(content)
					.withTargetUrl(url)
					.withMedia(new f(activity, image))
					.setCallback(listener)
					.share();
				break;
			case QQZONE:
				new ShareAction(activity)
					.setPlatform(a.QZONE)
					.withTitle(title)
					.withText(content)
					.withTargetUrl(url)
					.withMedia(new f(activity, image))
					.setCallback(listener)
					.share();
				break;
			case LINK:
				// The clipboard comes from the application's base context, not from the passed
				// activity. The listener must be non-null on this path, because reportSuccess is
				// called on it directly.
				ClipboardManager clipboard = (ClipboardManager) ZuTingApp.getInstance().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(url);
				listener.reportSuccess();
			case QRCODE:
			default:
		}
	}
	
}
