/*
 * Stub (outside code that no registry serves): the TAF/JCE struct base of the com.duowan JCE/WUP
 * codec, written from its callers in tv.master.udb. A struct writes and reads its fields by tag.
 */
package com.duowan.taf.jce;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);
}
