// Stand-in of the recruiting base service module's operation definitions: the operations an operation record names,
// each with its own code (sent as the record's opnumber).
package kd.tsc.tsrbs.common.enums;

public enum OpDefEnum {

    ADD_OFFER("TSO_OP_001"),
    EDIT_OFFER("TSO_OP_002"),
    DELETE_OFFER("TSO_OP_003"),
    SUBMIT_OFFER("TSO_OP_004"),
    ABANDON_OFFER("TSO_OP_005"),
    FOUND_OFFER_APPFORM("TSO_OP_006"),
    EDIT_OFFER_APPFROM("TSO_OP_007"),
    SUB_OFFER_APPFORM("TSO_OP_008"),
    REVOKE_OFFER_APPFORM("TSO_OP_009"),
    DELETE_OFFER_APPFORM("TSO_OP_010"),
    ABANDON_OFFER_APPFORM("TSO_OP_011"),
    AGREE_OFFER_APPFORM("TSO_OP_012"),
    DISAGREE_OFFER_APPROVE("TSO_OP_013"),
    FOUND_OFFER_LETTER("TSO_OP_014"),
    SEND_OFFER_LETTER("TSO_OP_015"),
    DELAY_SEND_OFFER_LETTER("TSO_OP_016"),
    ABANDON_OFFER_LETTER("TSO_OP_017"),
    ACCEPT_OFFER("TSO_OP_018"),
    REFUSE_OFFER("TSO_OP_019"),
    FOUND_OFFER_LETTER_CHANGE_FROM("TSO_OP_020"),
    EDIT_OFFER_LETTER_CHANGE_FROM("TSO_OP_021"),
    COMMIT_OFFER_LETTER_CHANGE_FROM("TSO_OP_022"),
    REVOKE_OFFER_LETTER_CHANGE_FROM("TSO_OP_023"),
    ABANDON_OFFER_LETTER_CHANGE_FROM("TSO_OP_024"),
    AGREE_OFFER_LETTER_CHANGE_FROM("TSO_OP_025"),
    DISANDEND_OFFER_LETTER_CHANGE_FROM("TSO_OP_026"),
    CHANGE_OFFER_LETTER_VALID("TSO_OP_027");

    private final String code;

    OpDefEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
