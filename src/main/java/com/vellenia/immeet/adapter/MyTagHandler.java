/*
 * Html.TagHandler that turns the text inside a clicklink element into a clickable span. A click
 * sends a friend request through IMTCmdCenter, with the context as the result listener.
 */
package com.vellenia.immeet.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.core.IMTCoreDataListener;

import org.xml.sax.XMLReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提示消息中的<clicklink>链接（原为<a type='userinfo' userid='…'>）：点击后向userid发送好友请求，
 * 结果回调给聊天界面（context）的onResAddFriend
 */
public class MyTagHandler implements Html.TagHandler {

	private final Context context;
	private final String html;
	private int start;

	public MyTagHandler(Context context, String html) {
		this.context = context;
		this.html = html;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Html passes only tags it does not handle itself to this method; any other such tag is
		// left untouched.
		if (!"clicklink".equalsIgnoreCase(tag)) {
			return;
		}
		if (opening) {
			// Records where the link text begins, so that the closing tag can span from here to
			// the current end of the text.
			start = output.length();
			return;
		}
		// Html不把属性交给TagHandler，所以从原文中取userid
		final Matcher matcher = Pattern.compile("userid='(\\d+)'").matcher(html);
		if (matcher.find()) {
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The context must implement IMTCoreDataListener, or this cast throws when the
					// link is clicked.
					IMTCmdCenter.addFriendRequest(Long.parseLong(matcher.group(1)), (IMTCoreDataListener) context);
				}
			}, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
