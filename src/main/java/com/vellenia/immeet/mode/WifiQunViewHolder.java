package com.vellenia.immeet.mode;

/**
 * ListView加载优化类
 * 
 */
public class WifiQunViewHolder
{
}
