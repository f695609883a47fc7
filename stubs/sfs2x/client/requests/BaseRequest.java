// Stand-in for the SmartFox 2X client request base (sfs2x.client.requests): the message a request puts on the wire.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public abstract class BaseRequest {
    protected final SFSObject message = new SFSObject();

    protected BaseRequest(String request) {
        message.putUtfString("r", request);
    }

    public SFSObject getMessage() {
        return message;
    }
}
