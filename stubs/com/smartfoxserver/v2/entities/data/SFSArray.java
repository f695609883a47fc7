// Stand-in for the SmartFox 2X SFSArray (com.smartfoxserver.v2.entities.data); its elements travel with the type tags of SFSObject.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

public class SFSArray implements ISFSArray {
    final List<Object> items = new ArrayList<>();

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        items.add(value);
    }

    @Override
    public ISFSObject getSFSObject(int index) {
        return (ISFSObject) items.get(index);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
