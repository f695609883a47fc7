// Stand-in for the SmartFox 2X client Room (sfs2x.client.entities): a room the client has joined.
package sfs2x.client.entities;

import sfs2x.client.entities.variables.RoomVariable;

public interface Room {
    RoomVariable getVariable(String name);

    int getUserCount();
}
