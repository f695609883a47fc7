// Stand-in for the SmartFox 2X client ExtensionRequest (sfs2x.client.requests): a command and its parameters for the
// server's zone extension.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest extends BaseRequest {
    /**
     * This stub takes no target room, unlike the SmartFox client's ExtensionRequest, whose other
     * constructors also take one.
     */
    public ExtensionRequest(String cmd, ISFSObject params) {
        super("ext");
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params);
    }
}
