// Stand-in for the QQ open SDK (Tencent tauth), which no registry serves. With no QQ app to talk to, a share is
// offered to the device's share sheet, and the listener hears whether the sheet could open.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String title = params.getString("title");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
		try {
			activity.startActivity(Intent.createChooser(send, title));
			listener.onComplete(params);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}
}
