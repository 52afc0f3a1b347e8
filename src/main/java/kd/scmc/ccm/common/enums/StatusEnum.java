/*
 * Bill status codes; each constant carries the single-letter value stored on records.
 */
package kd.scmc.ccm.common.enums;

/**
 * 单据状态
 */
public enum StatusEnum {
    /**
     * 暂存
     */
    SAVE("A");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
