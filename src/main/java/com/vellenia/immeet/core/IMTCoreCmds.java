/*
 * String command identifiers: the ping-pong command is a fixed literal, and the rest are built
 * from a number by imtCmd.
 */
package com.vellenia.immeet.core;

public class IMTCoreCmds {

    public static final String kPingPongCmd = "120";
    /**
     * imtCmd(1) gives "IMT1". The other constants follow the same pattern up to "IMT4".
     */
    public static final String kUpdateIpReqCmd = imtCmd(1);
    public static final String kSendMessageReqCmd = imtCmd(2);
    public static final String kRecNewMessageCmd = imtCmd(3);
    public static final String kQunUserListReqCmd = imtCmd(4);


    /**
     * Plain concatenation with no range check, so any int gives a distinct string, including
     * negatives like "IMT-1".
     */
    private static String imtCmd(int cmdid){
        return "IMT"+cmdid;
    }



}
