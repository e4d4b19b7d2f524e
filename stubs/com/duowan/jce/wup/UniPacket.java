/*
 * Stub (outside code that no registry serves): the WUP UniPacket of the com.duowan codec, written
 * from its callers in tv.master.udb. encode() gives a 4-byte big-endian total length and a JCE
 * RequestPacket (tags 1 version, 2 packet type, 3 message type, 4 request id, 5 servant name,
 * 6 function name, 7 data, 8 timeout, 9 context, 10 status); the data is a version-3 JCE map of
 * names to JCE-encoded values (each a struct at tag 0). decode() reads the same bytes back.
 */
package com.duowan.jce.wup;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniPacket {
    private static final short VERSION = 3;

    private Map<String, byte[]> data = new LinkedHashMap<>();
    private String servantName = "";
    private String funcName = "";

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public <T> void put(String name, T value) {
        if (name.startsWith(".")) {
            throw new IllegalArgumentException("put name can not startwith . , now is " + name);
        }
        JceOutputStream out = new JceOutputStream();
        out.write((JceStruct) value, 0);
        data.put(name, out.toByteArray());
    }

    /** The value stored under this name, read into a new instance of the proxy's class; null if absent. */
    public <T> T get(String name, T proxy) {
        byte[] bytes = data.get(name);
        return bytes == null ? null : (T) new JceInputStream(bytes).read((JceStruct) proxy, 0, true);
    }

    public byte[] encode() {
        JceOutputStream buffer = new JceOutputStream();
        buffer.write(data, 0);
        JceOutputStream out = new JceOutputStream();
        out.write(VERSION, 1);
        out.write(0, 2);
        out.write(0, 3);
        out.write(0, 4);
        out.write(servantName, 5);
        out.write(funcName, 6);
        out.write(buffer.toByteArray(), 7);
        out.write(0, 8);
        out.write(new HashMap<String, String>(), 9);
        out.write(new HashMap<String, String>(), 10);
        byte[] packet = out.toByteArray();
        return ByteBuffer.allocate(4 + packet.length).putInt(4 + packet.length).put(packet).array();
    }

    public void decode(byte[] bytes) {
        if (bytes.length < 4) {
            throw new IllegalArgumentException("decode package must include size head");
        }
        JceInputStream in = new JceInputStream(Arrays.copyOfRange(bytes, 4, bytes.length));
        data = new JceInputStream(in.read(new byte[0], 7, true)).readBytesMap(0, true);
    }
}
