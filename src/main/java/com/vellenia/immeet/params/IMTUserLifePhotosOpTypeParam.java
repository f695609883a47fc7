package com.vellenia.immeet.params;

/**
 * ClassName: IMTUserLifePhotosOpTypeParam
 * Function:     用户生活照操作类型
 */
public class IMTUserLifePhotosOpTypeParam {
	/**
	 * Operation type for life photos: add or delete.
	 */
	public static final int IMT_LIFE_PHOTOS_OP_ADD_1 = 1; //添加生活照
	public static final int IMT_LIFE_PHOTOS_OP_DELETE_2 = 2; //删除生活照
}
