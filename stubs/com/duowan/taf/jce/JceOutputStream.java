/*
 * Stub (outside code that no registry serves): the JCE (TARS) binary encoder of the com.duowan
 * codec, only the field types that tv.master.udb's structs use. Each field is a head byte
 * (tag << 4 | type; tags >= 15 take a second byte) and a big-endian value; integers take the
 * smallest type that holds them. A null value is left out, as an absent optional field.
 */
package com.duowan.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class JceOutputStream {
    static final int BYTE = 0, SHORT = 1, INT = 2, LONG = 3, STRING1 = 6, STRING4 = 7, MAP = 8,
            LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    void writeHead(int type, int tag) {
        if (tag < 15) {
            bytes.write(tag << 4 | type);
        } else {
            bytes.write(0xF0 | type);
            bytes.write(tag);
        }
    }

    private void writeBigEndian(long value, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            bytes.write((int) (value >> shift));
        }
    }

    public void write(boolean value, int tag) {
        write(value ? 1L : 0L, tag);
    }

    public void write(long value, int tag) {
        if (value == 0) {
            writeHead(ZERO, tag);
        } else if (value == (byte) value) {
            writeHead(BYTE, tag);
            writeBigEndian(value, 1);
        } else if (value == (short) value) {
            writeHead(SHORT, tag);
            writeBigEndian(value, 2);
        } else if (value == (int) value) {
            writeHead(INT, tag);
            writeBigEndian(value, 4);
        } else {
            writeHead(LONG, tag);
            writeBigEndian(value, 8);
        }
    }

    public void write(String value, int tag) {
        if (value == null) {
            return;
        }
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        if (text.length > 255) {
            writeHead(STRING4, tag);
            writeBigEndian(text.length, 4);
        } else {
            writeHead(STRING1, tag);
            bytes.write(text.length);
        }
        bytes.write(text, 0, text.length);
    }

    public void write(byte[] value, int tag) {
        if (value == null) {
            return;
        }
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        write(value.length, 0);
        bytes.write(value, 0, value.length);
    }

    public void write(JceStruct value, int tag) {
        if (value == null) {
            return;
        }
        writeHead(STRUCT_BEGIN, tag);
        value.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    /** Items are Strings, byte arrays, numbers or structs. */
    public void write(List<?> value, int tag) {
        if (value == null) {
            return;
        }
        writeHead(LIST, tag);
        write(value.size(), 0);
        for (Object item : value) {
            writeObject(item, 0);
        }
    }

    public void write(Map<String, ?> value, int tag) {
        // For a null map the JCE library still writes the head and a size of 0, an empty map,
        // instead of leaving the field out.
        if (value == null) {
            return;
        }
        writeHead(MAP, tag);
        write(value.size(), 0);
        for (Map.Entry<String, ?> entry : value.entrySet()) {
            write(entry.getKey(), 0);
            writeObject(entry.getValue(), 1);
        }
    }

    private void writeObject(Object value, int tag) {
        if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof byte[]) {
            write((byte[]) value, tag);
        } else if (value instanceof Number) {
            // A Float or Double is cut to a whole number here, whereas the JCE library writes it
            // as a float or double field.
            write(((Number) value).longValue(), tag);
        } else {
            // A Boolean, Map, List or other non-struct value fails this cast. The JCE library
            // writes Booleans, maps and lists, and throws its own error only for unsupported
            // types.
            write((JceStruct) value, tag);
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
