package com.drateto.core.bean.status;

/**
 * Tuple of a status code, a label and a detail string.
 * <p>
 * Identity is based on all three fields (code, label, detail). Two instances with the same values
 * are considered equal and will have the same {@link #hashCode()}.
 * </p>
 */
public class StatusTuple {
    private String label;
    private String detail;
    private int code;

    /**
     * Creates a new status tuple.
     *
     * @param code   Numeric status code.
     * @param label  Status label.
     * @param detail Detail string.
     */
    public StatusTuple(int code, String label, String detail) {
        this.code = code;
        this.label = label;
        this.detail = detail;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || StatusTuple.class != obj.getClass()) {
            return false;
        }
        StatusTuple that = (StatusTuple) obj;
        return code == that.code && (label == null ? that.label == null : label.equals(that.label))
                && (detail == null ? that.detail == null : detail.equals(that.detail));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (label == null ? 0 : label.hashCode());
        result = 31 * result + (detail == null ? 0 : detail.hashCode());
        result = 31 * result + code;
        return result;
    }
}
