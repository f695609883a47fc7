// Stand-in for the SmartFox 2X client SFSRoom (sfs2x.client.entities): a room with its variables and user count, kept up
// to date by SmartFox from what the server sends.
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.variables.RoomVariable;

public class SFSRoom implements Room {
    private final int id;
    private SFSObject variables = new SFSObject();
    private int userCount;

    public SFSRoom(int id) {
        this.id = id;
    }

    public void update(SFSObject variables, int userCount) {
        this.variables = variables;
        this.userCount = userCount;
    }

    @Override
    public RoomVariable getVariable(String name) {
        return variables.containsKey(name) ? new RoomVariable(name, variables.get(name)) : null;
    }

    @Override
    public int getUserCount() {
        return userCount;
    }

    @Override
    public String toString() {
        return "[Room " + id + " " + variables + "]";
    }
}
