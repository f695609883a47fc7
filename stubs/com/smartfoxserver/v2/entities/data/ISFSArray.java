// Stand-in for the SmartFox 2X ISFSArray (com.smartfoxserver.v2.entities.data): an ordered list of typed values.
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
    int size();

    void addSFSObject(ISFSObject value);

    ISFSObject getSFSObject(int index);
}
