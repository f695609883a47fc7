// Stand-in for the SmartFox 2X client LogoutRequest (sfs2x.client.requests).
package sfs2x.client.requests;

public class LogoutRequest extends BaseRequest {
    public LogoutRequest() {
        super("logout");
    }
}
