package kd.tsc.tso.business.domain.moka.offer;

/**
 * @description：tsc相关eip处理
 */
public interface MkProcessNumberConstants {
    /**
     * moka发送offer
     */
    String TSRSC_MK_SENDOFFER = "tsrsc_mk_sendoffer";

    /**
     * moka拒绝反馈
     */
    String TSRSC_MK_PUTREJECTEDINDUCTION = "tsrsc_mk_putRejectedInduction";

    /**
     * moka离职反馈
     */
    String TSRSC_MK_PUTDEPARTUREINDUCTION = "tsrsc_mk_putDepartureInduction";

    /**
     * moka转正反馈
     */
    String TSRSC_MK_PUTPOSITIVEINDUCTION = "tsrsc_mk_putPositiveInduction";

    /**
     * moka入职反馈
     */
    String TSRSC_MK_PUTACCEPTINDUCTION = "tsrsc_mk_putAcceptInduction";
}
