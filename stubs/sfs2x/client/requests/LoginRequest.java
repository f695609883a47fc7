// Stand-in for the SmartFox 2X client LoginRequest (sfs2x.client.requests): user name, password, zone and parameters.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super("login");
        message.putUtfString("user", userName);
        message.putUtfString("pwd", password);
        // A null zone is sent as null here, whereas the SmartFox client uses the zone set in its
        // ConfigData.
        message.putUtfString("zone", zoneName);
        message.putSFSObject("params", params);
    }
}
