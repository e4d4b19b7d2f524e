/*
 * Stub (outside code that no registry serves): the JCE (TARS) binary decoder of the com.duowan
 * codec, the counterpart of JceOutputStream. A field is looked up by its tag; fields of other tags
 * are skipped, and an absent optional field reads as the given default.
 */
package com.duowan.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer buffer;
    private int type;

    public JceInputStream(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    private int readHead() {
        int head = buffer.get() & 0xFF;
        type = head & 0x0F;
        int tag = head >> 4;
        return tag == 15 ? buffer.get() & 0xFF : tag;
    }

    /** Moves to the field of this tag in the current struct; false (position unchanged) if it is absent. */
    private boolean skipToTag(int tag, boolean required) {
        while (buffer.hasRemaining()) {
            int start = buffer.position();
            int current = readHead();
            if (current == tag && type != JceOutputStream.STRUCT_END) {
                return true;
            }
            if (current > tag || type == JceOutputStream.STRUCT_END) {
                buffer.position(start);
                break;
            }
            skipField(type);
        }
        if (required) {
            throw new IllegalStateException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private void skipField(int fieldType) {
        switch (fieldType) {
            case JceOutputStream.BYTE: buffer.get(); break;
            case JceOutputStream.SHORT: buffer.getShort(); break;
            case JceOutputStream.INT: buffer.getInt(); break;
            case JceOutputStream.LONG: buffer.getLong(); break;
            case 4: buffer.getInt(); break;
            case 5: buffer.getLong(); break;
            case JceOutputStream.STRING1: skip(buffer.get() & 0xFF); break;
            case JceOutputStream.STRING4: skip(buffer.getInt()); break;
            case JceOutputStream.MAP: skipItems(2 * (int) readNumber(0)); break;
            case JceOutputStream.LIST: skipItems((int) readNumber(0)); break;
            case JceOutputStream.STRUCT_BEGIN: skipStruct(); break;
            case JceOutputStream.ZERO: break;
            case JceOutputStream.SIMPLE_LIST: readHead(); skip((int) readNumber(0)); break;
            default: throw new IllegalStateException("unknown jce type " + fieldType);
        }
    }

    private void skip(int count) {
        buffer.position(buffer.position() + count);
    }

    private void skipItems(int count) {
        for (int i = 0; i < count; i++) {
            readHead();
            skipField(type);
        }
    }

    private void skipStruct() {
        while (true) {
            readHead();
            if (type == JceOutputStream.STRUCT_END) {
                return;
            }
            skipField(type);
        }
    }

    private long readNumber(int tag) {
        skipToTag(tag, true);
        return numberValue(tag);
    }

    private long numberValue(int tag) {
        switch (type) {
            case JceOutputStream.ZERO: return 0;
            case JceOutputStream.BYTE: return buffer.get();
            case JceOutputStream.SHORT: return buffer.getShort();
            case JceOutputStream.INT: return buffer.getInt();
            case JceOutputStream.LONG: return buffer.getLong();
            default: throw new IllegalStateException("type mismatch, tag: " + tag + ", type: " + type);
        }
    }

    public long read(long defaultValue, int tag, boolean required) {
        return skipToTag(tag, required) ? numberValue(tag) : defaultValue;
    }

    /**
     * A LONG field is silently narrowed to int here. The JCE library throws a type mismatch for
     * any type other than zero, byte, short or int.
     */
    public int read(int defaultValue, int tag, boolean required) {
        return (int) read((long) defaultValue, tag, required);
    }

    public boolean read(boolean defaultValue, int tag, boolean required) {
        return read(defaultValue ? 1L : 0L, tag, required) != 0;
    }

    public String readString(int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        return readStringValue();
    }

    private String readStringValue() {
        int length = type == JceOutputStream.STRING1 ? buffer.get() & 0xFF : buffer.getInt();
        byte[] text = new byte[length];
        buffer.get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    public byte[] read(byte[] defaultValue, int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return defaultValue;
        }
        // The field's type and its element head are not checked. The JCE library requires a
        // SIMPLE_LIST of BYTE or reads a LIST of bytes, and throws on any other type.
        readHead();
        byte[] value = new byte[(int) readNumber(0)];
        buffer.get(value);
        return value;
    }

    /** Reads the struct of this tag into a new instance of the given struct's class. */
    public <T extends JceStruct> T read(T proto, int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        // The field is not checked to be STRUCT_BEGIN before readFrom runs, whereas the JCE
        // library throws a type mismatch on any other type.
        return readStructValue(proto);
    }

    @SuppressWarnings("unchecked")
    private <T extends JceStruct> T readStructValue(T proto) {
        try {
            T value = (T) proto.getClass().newInstance();
            value.readFrom(this);
            skipStruct();
            return value;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A list of Strings. */
    public ArrayList<String> readStringList(int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        int size = (int) readNumber(0);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            readHead();
            list.add(readStringValue());
        }
        return list;
    }

    /** A map of String keys to byte arrays (the WUP data map). */
    public Map<String, byte[]> readBytesMap(int tag, boolean required) {
        if (!skipToTag(tag, required)) {
            return null;
        }
        int size = (int) readNumber(0);
        Map<String, byte[]> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            readHead();
            map.put(readStringValue(), read((byte[]) null, 1, true));
        }
        return map;
    }
}
