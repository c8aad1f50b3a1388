/*
 * Holds one endorsement as three plain strings with getters and setters and no checks.
 */
package kd.sdk.tmc.cdm.util;

/**
 * One step of a draft's endorsement chain: its type code, the endorser and the endorsee.
 */
public class ReturnNoteEndorseBean {

    /**
     * The tests default it to 10; codes 02 and 03 count only on the service path, and acceptance
     * and invoice count only off it.
     */
    private String endorseType;
    private String endorser;
    private String endorsee;

    public String getEndorseType() {
        return endorseType;
    }

    public void setEndorseType(String endorseType) {
        this.endorseType = endorseType;
    }

    public String getEndorser() {
        return endorser;
    }

    public void setEndorser(String endorser) {
        this.endorser = endorser;
    }

    public String getEndorsee() {
        return endorsee;
    }

    public void setEndorsee(String endorsee) {
        this.endorsee = endorsee;
    }

    @Override
    public String toString() {
        // Prints, for example, 10:R->S.
        return endorseType + ":" + endorser + "->" + endorsee;
    }
}
