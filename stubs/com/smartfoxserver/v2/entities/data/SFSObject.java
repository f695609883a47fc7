// Stand-in for the SmartFox 2X SFSObject (com.smartfoxserver.v2.entities.data): typed key/value map, and its binary form
// for the stand-in wire: per entry the key (UTF), a one-byte type tag, then the value.
package com.smartfoxserver.v2.entities.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {
    private static final int NULL = 0, BOOL = 1, INT = 2, LONG = 3, DOUBLE = 4, UTF = 5, BYTES = 6, OBJECT = 7, ARRAY = 8;
    private final Map<String, Object> data = new LinkedHashMap<>();

    /** The stored value as it is (Boolean, Integer, Long, Double, String, byte[], ISFSObject, ISFSArray) or null. */
    public Object get(String key) {
        return data.get(key);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    @Override
    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        data.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        data.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        data.put(key, value);
    }

    @Override
    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        data.put(key, value);
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        data.put(key, value);
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    @Override
    public Long getLong(String key) {
        return (Long) data.get(key);
    }

    @Override
    public Double getDouble(String key) {
        return (Double) data.get(key);
    }

    @Override
    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    @Override
    public byte[] getByteArray(String key) {
        return (byte[]) data.get(key);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return (ISFSObject) data.get(key);
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return (ISFSArray) data.get(key);
    }

    @Override
    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public byte[] toBinary() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static SFSObject newFromBinaryData(byte[] bytes) {
        try {
            return (SFSObject) read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(NULL);
        } else if (v instanceof Boolean) {
            out.writeByte(BOOL);
            out.writeBoolean((Boolean) v);
        } else if (v instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) v);
        } else if (v instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) v);
        } else if (v instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) v);
        } else if (v instanceof String) {
            byte[] s = ((String) v).getBytes("UTF-8");
            out.writeByte(UTF);
            out.writeInt(s.length);
            out.write(s);
        } else if (v instanceof byte[]) {
            out.writeByte(BYTES);
            out.writeInt(((byte[]) v).length);
            out.write((byte[]) v);
        } else if (v instanceof SFSObject) {
            out.writeByte(OBJECT);
            out.writeInt(((SFSObject) v).data.size());
            for (Map.Entry<String, Object> e : ((SFSObject) v).data.entrySet()) {
                out.writeUTF(e.getKey());
                write(out, e.getValue());
            }
        } else {
            out.writeByte(ARRAY);
            out.writeInt(((SFSArray) v).items.size());
            for (Object item : ((SFSArray) v).items) {
                write(out, item);
            }
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case NULL: return null;
            case BOOL: return in.readBoolean();
            case INT: return in.readInt();
            case LONG: return in.readLong();
            case DOUBLE: return in.readDouble();
            case UTF:
            case BYTES:
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return tag == UTF ? new String(b, "UTF-8") : b;
            case OBJECT:
                SFSObject o = new SFSObject();
                for (int n = in.readInt(); n > 0; n--) {
                    o.data.put(in.readUTF(), read(in));
                }
                return o;
            case ARRAY:
                SFSArray a = new SFSArray();
                for (int n = in.readInt(); n > 0; n--) {
                    a.items.add(read(in));
                }
                return a;
            default: throw new IOException("unknown type " + tag);
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
