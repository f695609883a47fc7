// Stand-in for the SmartFox 2X client RoomVariable (sfs2x.client.entities.variables): one named value of a room or a user.
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

public class RoomVariable {
    private final String name;
    private final Object value;

    public RoomVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public double getDoubleValue() {
        return ((Number) value).doubleValue();
    }

    public int getIntValue() {
        return ((Number) value).intValue();
    }

    public String getStringValue() {
        return (String) value;
    }

    public ISFSArray getSFSArrayValue() {
        return (ISFSArray) value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
