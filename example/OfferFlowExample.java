/*
 * Drives a short end-to-end run. After Host.boot(), row() writes plain DynamicObjects to Store and
 * returns their ids, and those ids link the records together: each offer points to the talent file
 * and the position. The second offer is opened in a BillView so that the submit service receives
 * the page's data entity. After each step the offer is read again from Store by id, which shows
 * what the service changed. Abandon works on a list of ids, and only the ids that pass its own
 * check are abandoned.
 */
import kd.bos.bill.BillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Broker;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import org.apache.commons.lang3.tuple.Pair;

import java.util.Collections;

/**
 * The start: plays the host's part only. Boots the stand-in, seeds one talent file with an old and a new offer, then
 * runs a short offer flow through the module's real services (submit without approval, abandon), printing each result.
 */
public class OfferFlowExample {

    public static void main(String[] args) {
        Host.boot();
        // The file is written with the in-process status constant. Both offers point at its id
        // through their appfile field.
        long fileId = row("tsrsc_appfile_viewmabr", "name", "张三", "filestatus", AppFileConstants.APP_FILE_STATUS_IN);
        long position = row("tspr_position", "name", "Java工程师");
        // the stand-in's preset business parameters apply: no approval, letters sent within 7 days
        long first = offer(fileId, position, "OF-0001", OfferStatus.ALR_DISCARD.getCode());
        // The first offer stays in discarded status and is not touched again. Only this pre-apply
        // offer is submitted and then abandoned.
        long second = offer(fileId, position, "OF-0002", OfferStatus.PRE_APPLY.getCode());
        System.out.println("talent file " + fileId + " with offers " + first + " and " + second);

        OfferBaseSubmitService submit = OfferBaseSubmitService.getInstance();
        BillView page = new BillView("tso_somk_offerbase");
        page.load(second);
        DynamicObject offerInfo = page.getModel().getDataEntity();
        // The check result is only printed. The submit that follows runs whatever result type this
        // reports.
        System.out.println("submit check: result type " + submit.canExecute(offerInfo, false).getResultType());
        Pair<Boolean, Long> submitted = submit.submitOfferWithoutApprove(offerInfo, false, false, "提交");
        DynamicObject offer = Store.read("tso_somk_offerbase", second);
        // Dotted paths such as status.name and offerletter.billno read through the referenced
        // status and the offer letter.
        System.out.println("submit result: " + submitted.getLeft() + ", offer status now " + offer.getString("status.name")
                + ", letter " + offer.getString("offerletter.billno") + " " + offer.getString("offerletter.letterstatus.name"));

        OfferBaseAbandonService abandon = OfferBaseAbandonService.getInstance();
        // The ids that pass this check are the ones abandoned, so an offer that fails the check is
        // left out.
        OfferVerifyResult check = abandon.canExecute(Collections.singletonList(second));
        System.out.println("abandon check: result type " + check.getResultType() + ", passing " + check.getPassIds());
        OfferAbandonBO reason = new OfferAbandonBO();
        // row() returns the new reason's id, and Store.read turns it back into the object the BO
        // needs.
        reason.setAbandonReason(Store.read("tsrbd_recrursn", row("tsrbd_recrursn", "name", "候选人放弃")));
        reason.setAbandonReasonDesc("已接受其他公司录用");
        boolean done = abandon.abandonOffer(check.getPassIds(), reason, "弃用");
        offer = Store.read("tso_somk_offerbase", second);
        System.out.println("abandon result: " + done + ", offer " + offer.getString("number") + " status now "
                + offer.getString("status.name") + " (" + offer.getLong("status.id") + "), letter "
                + offer.getString("offerletter.letterstatus.name"));
        System.out.println("messages: " + Broker.counts());
    }

    /**
     * Reads pairs as key, value, key, value. For example, row("tspr_position", "name", "Java工程师")
     * sets one field and returns the id from Store.write. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static long row(String entity, Object... pairs) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            object.set((String) pairs[i], pairs[i + 1]);
        }
        return Store.write(object);
    }

    private static long offer(long fileId, long position, String number, Long status) {
        return row("tso_somk_offerbase", "number", number, "appfile", fileId, "recruposi", position,
                "candidatename", "张三", "status", status, "isdelete", "0", "applicant", 1L, "busunit", 100000L,
                "adminorg", 100000L);
    }
}
