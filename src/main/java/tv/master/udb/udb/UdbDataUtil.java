package tv.master.udb.udb;

import com.duowan.jce.wup.UniPacket;

/** Reads the struct under "_wup_data" (the key that UdbRequestConverter writes) from a UDB response. */
public class UdbDataUtil<T> {
    private final T proxy;

    public UdbDataUtil(T proxy) {
        this.proxy = proxy;
    }

    public T getData(byte[] data) {
        UniPacket packet = new UniPacket();
        packet.decode(data);
        return packet.get("_wup_data", proxy);
    }
}
