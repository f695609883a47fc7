/*
 * Base class whose one public field holds an item's SlideView.
 */
package com.vellenia.immeet.mode;

import com.vellenia.immeet.view.SlideView;

/**
 * 基础类
 *
 */
public class BaseItem {

	public SlideView slideView;

}
