/*
 * Singleton that shows a new-version dialog. Its upgrade button opens IMTCoreConfig.APP_UPDATE_URL
 * through an ACTION_VIEW intent.
 */
package com.vellenia.immeet.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.vellenia.immeet.core.IMTCoreConfig;
import com.vellenia.immeet.params.IMTAppUpdateParam;

/**
 * 版本升级提示：可选升级可稍后再说，强制升级不能取消；升级时打开下载地址
 */
public class UpdateManager {
	private static UpdateManager instance;

	private UpdateManager() {
	}

	public static UpdateManager getUpdateManager() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public void showUpdateDialog(final Activity activity, int updateType, int serverVersion, String releaseNote) {
		// The not-required update type shows no dialog at all.
		if (updateType == IMTAppUpdateParam.IMT_NOTREQUIRED_UPDATE_3) {
			return;
		}
		// A forced update makes the dialog uncancelable and leaves out the later button, so
		// upgrading is the only choice.
		final boolean force = updateType == IMTAppUpdateParam.IMT_FORCE_UPDATE_2;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本(" + serverVersion + ")")
				.setMessage(releaseNote).setCancelable(!force)
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IMTCoreConfig.APP_UPDATE_URL)));
					}
				});
		if (!force) {
			// A null listener means the button just closes the dialog.
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
