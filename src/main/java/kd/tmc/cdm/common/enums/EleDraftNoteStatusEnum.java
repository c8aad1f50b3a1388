package kd.tmc.cdm.common.enums;

/**
 * Note statuses of an electronic draft.
 */
public enum EleDraftNoteStatusEnum {

    CS01("CS01"),
    CS02("CS02");

    private final String value;

    EleDraftNoteStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
