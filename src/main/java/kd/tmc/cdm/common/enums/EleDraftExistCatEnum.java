package kd.tmc.cdm.common.enums;

/**
 * Draft types a query asks for: drafts held, or drafts pending sign-off.
 */
public enum EleDraftExistCatEnum {

    HOLD("hold"),
    REPLY("reply");

    private final String value;

    EleDraftExistCatEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
