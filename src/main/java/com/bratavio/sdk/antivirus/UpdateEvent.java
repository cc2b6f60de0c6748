/*
 * Value holder for an update event: a result and subresult code, the version, virusDatabase and
 * timeDate values, and a from/to time range. Only the codes and the time range have getters.
 * version, virusDatabase and timeDate are reachable from this package and from subclasses, and
 * otherwise appear only in toString.
 */
package com.bratavio.sdk.antivirus;

public class UpdateEvent {

    private int result;
    private int subresult;
    protected String version;
    protected long virusDatabase;
    protected long timeDate;
    private long fromTimeStamp;
    private long toTimeStamp;

    public UpdateEvent(int result, int subresult, long timeDate, long fromTimeStamp, long toTimeStamp, String version,
                       long virusDatabase){
        this.timeDate = timeDate;
        this.version = version;
        this.virusDatabase = virusDatabase;
        this.result = result;
        this.subresult = subresult;
        this.fromTimeStamp = fromTimeStamp;
        this.toTimeStamp = toTimeStamp;
    }

    /**
     * Same as the other constructor, with subresult fixed at 0.
     */
    public UpdateEvent(int result, long timeDate, long fromTimeStamp, long toTimeStamp, String version, long virusDatabase) {
        this.timeDate = timeDate;
        this.version = version;
        this.virusDatabase = virusDatabase;
        this.result = result;
        this.subresult = 0; //default
        this.fromTimeStamp = fromTimeStamp;
        this.toTimeStamp = toTimeStamp;
    }

    public int getResult(){
        return result;
    }

    public int getSubresult(){
        return subresult;
    }

    public long getFromTimeStamp() {
        return fromTimeStamp;
    }

    public long getToTimeStamp() {
        return toTimeStamp;
    }

    @Override
    public String toString() {
        return "UpdateEvent{" +
                "result=" + result +
                ", subresult=" + subresult +
                ", version='" + version + '\'' +
                ", virusDatabase=" + virusDatabase +
                ", timeDate=" + timeDate +
                ", fromTimeStamp=" + fromTimeStamp +
                ", toTimeStamp=" + toTimeStamp +
                '}';
    }
}
