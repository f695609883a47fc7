package com.vellenia.immeet;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.vellenia.immeet.common.MD5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/** A second user on another phone: speaks the stand-in's socket protocol directly and keeps every event it hears. */
public class OtherUser {
    public final SmartFox sfs = new SmartFox(false);
    /**
     * Events come from the client's own threads while a test reads the list, hence the
     * copy-on-write list.
     */
    public final List<BaseEvent> events = new CopyOnWriteArrayList<>();
    public long meetid;

    /** Registers a new user with this mobile number, password and nickname, and stays signed in. */
    public static OtherUser register(String mobile, String password, String nickname) {
        OtherUser user = new OtherUser();
        SFSObject params = new SFSObject();
        // req picks the action: 2 registers here, and login(account, password) sends 1.
        params.putInt("req", 2);
        params.putUtfString("nickname", nickname);
        params.putInt("sex", 2);
        params.putInt("age", 20);
        params.putUtfString("birthday", "2006-1-1");
        params.putInt("constellation", 10);
        return user.login(mobile, password, params);
    }

    /** Signs in with this Meet number or mobile number and password from another phone. */
    public static OtherUser login(String account, String password) {
        SFSObject params = new SFSObject();
        params.putInt("req", 1);
        return new OtherUser().login(account, password, params);
    }

    private OtherUser login(String name, String password, SFSObject params) {
        // The password goes as its MD5 hash, as the app sends it.
        sfs.send(new LoginRequest(name, MD5.getInstance().getHash(password), "meet", params));
        // Only a login event is awaited: a refused login arrives as loginError and ends in the 10
        // s AssertionError.
        meetid = ((SFSObject) await("login", e -> true).getArguments().get("data")).getLong("meetid");
        return this;
    }

    private OtherUser() {
        // Listeners are added before connect, so the connection event cannot pass unrecorded.
        for (String type : new String[] {"connection", "connectionLost", "login", "loginError", "roomJoin", "roomVariablesUpdate",
                "userEnterRoom", "userExitRoom", "userCountChange", "publicMessage", "privateMessage", "extensionResponse"}) {
            sfs.addEventListener(type, events::add);
        }
        ConfigData config = new ConfigData();
        config.setHost("im.server.example");
        config.setPort(9933);
        config.setZone("meet");
        sfs.connect(config);
        // Blocks until connected, or fails after 10 s.
        await("connection", e -> true);
    }

    /** Sends an extension request: cmd with the keys and values given in turn (Integer, Long, Double or String). */
    public void send(String cmd, Object... keysAndValues) {
        SFSObject params = new SFSObject();
        // Arguments must come in key/value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and any other value type fails the String cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                params.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                params.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                params.putDouble(key, (Double) value);
            } else {
                params.putUtfString(key, (String) value);
            }
        }
        sfs.send(new ExtensionRequest(cmd, params));
    }

    /** The first event of this type that matches, waiting up to 10 s for it; it is then taken off the list. */
    public BaseEvent await(String type, Predicate<BaseEvent> match) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Polls every 20 ms. The loop reads a snapshot, so removing the match inside it is
            // allowed; events that match nothing stay listed for later calls.
            for (BaseEvent e : events) {
                if (e.getType().equals(type) && match.test(e)) {
                    events.remove(e);
                    return e;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // meetid is still 0 when this fails during construction or login.
        throw new AssertionError("no " + type + " event for user " + meetid);
    }
}
