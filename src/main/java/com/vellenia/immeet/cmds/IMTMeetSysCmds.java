/*
 * Holds the system command code string for the ping-pong exchange.
 */
package com.vellenia.immeet.cmds;

public class IMTMeetSysCmds {
    public static final String IMT_PING_PONG_CMD_120 = "120";
}
