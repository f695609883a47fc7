// Stand-in for the SmartFox 2X ISFSObject (com.smartfoxserver.v2.entities.data): a map of typed values sent to and from the server.
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
    void putBool(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void putUtfString(String key, String value);

    void putSFSObject(String key, ISFSObject value);

    void putSFSArray(String key, ISFSArray value);

    Integer getInt(String key);

    Long getLong(String key);

    Double getDouble(String key);

    String getUtfString(String key);

    byte[] getByteArray(String key);

    ISFSObject getSFSObject(String key);

    ISFSArray getSFSArray(String key);

    boolean containsKey(String key);
}
