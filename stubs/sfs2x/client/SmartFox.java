// Stand-in for the SmartFox 2X client (sfs2x.client.SmartFox): connects over a socket to the ConfigData host and port,
// sends requests, and dispatches what the server sends to the registered IEventListeners on its reader thread.
// Wire (shared with standin.StandInServer): frames of a 4-byte length then SFSObject.toBinary(). Requests carry "r"
// (login, logout, ext); server frames carry "e" (event type) and "a" (arguments), where "room" is {id, uc, vars},
// "user"/"sender" are user variables, and "errorCode" is an int.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Map<Integer, SFSRoom> rooms = new HashMap<>();
    private String clientDetails;
    private volatile Socket socket;
    private volatile SFSUser mySelf;
    private volatile SFSRoom lastJoinedRoom;

    /** debug only asks the real client for verbose logs. */
    public SmartFox(boolean debug) {
    }

    public void setClientDetails(String platformId, String version) {
        clientDetails = platformId + " " + version;
    }

    public synchronized void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    /** Connects on a new thread, which then dispatches "connection" and reads until the connection ends. */
    public void connect(ConfigData config) {
        Thread reader = new Thread(() -> run(config), "SmartFox-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void disconnect() {
        Socket s = socket;
        socket = null;
        close(s);
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    public SFSUser getMySelf() {
        return mySelf;
    }

    public SFSRoom getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    public void send(BaseRequest request) {
        SFSObject message = request.getMessage();
        if (request instanceof LoginRequest) {
            message.putUtfString("client", clientDetails);
        }
        Socket s = socket;
        if (s == null) {
            return;
        }
        byte[] bytes = message.toBinary();
        try {
            synchronized (s) {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            close(s); // the reader thread then reports the lost connection
        }
    }

    private void run(ConfigData config) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(config.getHost(), config.getPort()), 10000);
        } catch (IOException e) {
            close(s);
            dispatch("connection", Map.of("success", false));
            return;
        }
        socket = s;
        dispatch("connection", Map.of("success", true));
        String reason = "unknown";
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                if (socket != s) {
                    break; // disconnect() was called: nothing more is heard
                }
                SFSObject frame = SFSObject.newFromBinaryData(bytes);
                String type = frame.getUtfString("e");
                Map<String, Object> args = arguments((SFSObject) frame.getSFSObject("a"));
                if (type.equals("connectionLost")) {
                    reason = (String) args.get("reason");
                    break;
                } else if (type.equals("login")) {
                    mySelf = (SFSUser) args.get("user");
                } else if (type.equals("logout")) {
                    mySelf = null;
                } else if (type.equals("roomJoin")) {
                    lastJoinedRoom = (SFSRoom) args.get("room");
                }
                dispatch(type, args);
            }
        } catch (IOException e) {
            // connection closed: by disconnect() when socket is no longer s
        }
        if (socket != s) {
            reason = "manual";
        }
        socket = null;
        close(s);
        mySelf = null;
        dispatch("connectionLost", Map.of("reason", reason));
    }

    private Map<String, Object> arguments(SFSObject a) {
        Map<String, Object> args = new HashMap<>();
        for (String key : a.getKeys()) {
            Object value = a.get(key);
            if (key.equals("room")) {
                SFSObject r = (SFSObject) value;
                SFSRoom room = rooms.computeIfAbsent(r.getInt("id"), SFSRoom::new);
                room.update((SFSObject) r.getSFSObject("vars"), r.getInt("uc"));
                value = room;
            } else if (key.equals("user") || key.equals("sender")) {
                value = new SFSUser((SFSObject) value);
            } else if (key.equals("errorCode")) {
                value = ((Integer) value).shortValue();
            }
            args.put(key, value);
        }
        return args;
    }

    private void dispatch(String type, Map<String, Object> args) {
        List<IEventListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(type, List.of()));
        }
        BaseEvent event = new BaseEvent(type, args);
        for (IEventListener listener : targets) {
            try {
                listener.dispatch(event);
            } catch (RuntimeException e) {
                e.printStackTrace(); // a failing listener must not stop the reader thread
            }
        }
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}
