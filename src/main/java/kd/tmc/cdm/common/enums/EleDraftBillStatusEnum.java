/*
 * Pairs each ticket status constant with the string stored on a draft, which getValue returns.
 */
package kd.tmc.cdm.common.enums;

/**
 * Ticket statuses of an electronic draft.
 */
public enum EleDraftBillStatusEnum {

    ACCEPTANCE("acceptance"),
    INVOICE("invoice");

    private final String value;

    EleDraftBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
