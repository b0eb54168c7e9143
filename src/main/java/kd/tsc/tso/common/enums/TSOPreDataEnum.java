package kd.tsc.tso.common.enums;

/**
 * Ids of preset base data the module compares against.
 */
public enum TSOPreDataEnum {
    /** Labour relation type classes (laborreltypecls). */
    LABORRELRELTYPECLS_LABOR(1010L),
    LABORRELRELTYPECLS_EMPLOY(1020L),
    LABORRELRELTYPECLS_OUT(1030L),
    LABORRELRELTYPECLS_REHIRE(1040L),
    LABORRELRELTYPECLS_PROBATION(1050L),
    /** Labour relation type (emprelationtype): intern. */
    LABORREL_TYPE_INTERN(1110L),
    /** Labour relation status classes (labrelstatuscls). */
    LABRESTATULCLS_PROBATION(1210L),
    LABRESTATULCLS_ONBOARDING(1220L),
    /** Recruitment types (recrutyp). */
    RECRUIT_TYPE_NORMAL(1310L),
    RECRUIT_TYPE_ELITE(1320L),
    /** Hold office types (positiontype). */
    HOLD_OFFICE_TYPE_FULL_TIME(1410L),
    HOLD_OFFICE_TYPE_PART_TIME(1420L),
    HOLD_OFFICE_TYPE_OTHER_TIME(1430L);

    private final long id;

    TSOPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
