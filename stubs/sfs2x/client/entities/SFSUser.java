// Stand-in for the SmartFox 2X client SFSUser (sfs2x.client.entities): a user as the server describes it, by its variables.
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.variables.RoomVariable;

public class SFSUser {
    private final SFSObject variables;

    public SFSUser(SFSObject variables) {
        this.variables = variables;
    }

    public RoomVariable getVariable(String name) {
        return variables.containsKey(name) ? new RoomVariable(name, variables.get(name)) : null;
    }

    @Override
    public String toString() {
        return "[User " + variables + "]";
    }
}
