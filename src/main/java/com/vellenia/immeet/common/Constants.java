package com.vellenia.immeet.common;

/**
 * 常量
 */
public class Constants {
	/** Meet系统账号(系统消息的发送者)的Meet号 */
	public static final Long MEET_SERVER_ID = 10000L;

	/** 行业名称, 下标为行业编号减1(见IMTCareerParam) */
	public static final String[] industries = { "计算机/互联网/通信", "生产/工艺/制造", "商业/服务业/个体经营",
			"金融/银行/投资/保险", "文化/广告/传媒", "娱乐/艺术/表演", "医疗/护理/制药", "律师/法务", "教育/培训",
			"公务员/事业单位", "学生" };
}
