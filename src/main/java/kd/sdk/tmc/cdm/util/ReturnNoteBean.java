/*
 * Carries one draft's data for the return-note decision as plain fields with getters and setters.
 * Callers fill it and pass it to ReturnNoteSetHelper.isReturnNoteCommon, as the example and tests
 * do. Nothing is validated, so any field may stay null.
 */
package kd.sdk.tmc.cdm.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A held draft as the return-note check reads it: the signing company, the drawer and receiver
 * names, the statuses and the endorsement chain.
 */
public class ReturnNoteBean {

    /**
     * The tests give it a record with a name field; when it is left null, the tests expect
     * isReturnNoteCommon to throw KDBizException.
     */
    private DynamicObject company;
    private String drawerName;
    private String receiverName;
    /**
     * The tests expect a ticket status of acceptance or invoice, like a note status of CS01 or
     * CS02, to make the held-draft call return false while the service-path call stays true.
     */
    private String tickStatus;
    private String noteStatus;
    private String tranType;
    /**
     * Kept newest first. The setter stores the given list itself, so later changes to that list
     * show here.
     */
    private List<ReturnNoteEndorseBean> endorseEntry;

    public DynamicObject getCompany() {
        return company;
    }

    public void setCompany(DynamicObject company) {
        this.company = company;
    }

    public String getDrawerName() {
        return drawerName;
    }

    public void setDrawerName(String drawerName) {
        this.drawerName = drawerName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getTickStatus() {
        return tickStatus;
    }

    public void setTickStatus(String tickStatus) {
        this.tickStatus = tickStatus;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public List<ReturnNoteEndorseBean> getEndorseEntry() {
        return endorseEntry;
    }

    public void setEndorseEntry(List<ReturnNoteEndorseBean> endorseEntry) {
        this.endorseEntry = endorseEntry;
    }

    @Override
    public String toString() {
        return "ReturnNoteBean{company=" + company + ", drawerName=" + drawerName
                + ", receiverName=" + receiverName + ", tickStatus=" + tickStatus
                + ", noteStatus=" + noteStatus + ", tranType=" + tranType
                + ", endorseEntry=" + endorseEntry + "}";
    }
}
