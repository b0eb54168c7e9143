/*
 * Operation-log record for an approval agreement. It adds one primitive flag to the base fields,
 * which stays false until setEndNode is called.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

/**
 * <p>
 * Description: 同意审批时记录日志
 * </p>
 */
public class AgreeApprovalOfferOpRecordBO extends OfferOpRecordBO {

    private static final long serialVersionUID = 1L;
    /**
     * 当前节点是否为结束节点
     */
    private boolean isEndNode;

    public boolean isEndNode() {
        return isEndNode;
    }

    public void setEndNode(boolean endNode) {
        isEndNode = endNode;
    }
}
