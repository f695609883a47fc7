// Stand-in for the SmartFox 2X client ConfigData (sfs2x.client.util): where SmartFox.connect() goes.
package sfs2x.client.util;

public class ConfigData {
    /**
     * Host and port start as null and 0 in this stub, whereas SmartFox's ConfigData starts with a
     * default host and port 9933.
     */
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** Not kept: each LoginRequest names its zone, and the stand-in server checks it there. */
    public void setZone(String zone) {
    }

    /** Not kept: the stand-in has only the socket, never BlueBox (HTTP tunnelling). */
    public void setUseBBox(boolean useBBox) {
    }
}
