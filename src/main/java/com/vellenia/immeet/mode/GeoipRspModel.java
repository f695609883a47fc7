package com.vellenia.immeet.mode;

/**
 * 根据IP定位的返回实体类, 由Gson解析; 调用方没有读取任何字段
 * 
 */
public class GeoipRspModel
{
}
