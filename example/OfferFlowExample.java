import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Broker;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;

import java.util.Collections;
import java.util.List;

/**
 * The start: plays the host's part only. Boots the stand-in, seeds one talent file with two offers and runs a short
 * offer flow through the module's real services, printing each result.
 */
public class OfferFlowExample {

    public static void main(String[] args) {
        Host.boot();
        DynamicObject file = new DynamicObject("tsrsc_appfile_viewmabr");
        file.set("name", "张三");
        file.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
        long fileId = Store.write(file);
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("name", "Java工程师");
        Store.write(position);
        long first = offer(fileId, position, "OF-0001", OfferStatus.ALR_DISCARD.getCode());
        long second = offer(fileId, position, "OF-0002", OfferStatus.APPLY_PASS.getCode());
        System.out.println("talent file " + fileId + " with offers " + first + " and " + second);

        OfferBaseAbandonService abandon = OfferBaseAbandonService.getInstance();
        List<Long> ids = Collections.singletonList(second);
        OfferVerifyResult check = abandon.canExecute(ids);
        System.out.println("abandon check: result type " + check.getResultType() + ", passing " + check.getPassIds());

        OfferAbandonBO reason = new OfferAbandonBO();
        DynamicObject reasonRow = new DynamicObject("tsrbd_recrursn");
        reasonRow.set("name", "候选人放弃");
        Store.write(reasonRow);
        reason.setAbandonReason(Store.read("tsrbd_recrursn", reasonRow.getPkValue()));
        reason.setAbandonReasonDesc("已接受其他公司录用");
        boolean done = abandon.abandonOffer(check.getPassIds(), reason, "弃用");
        DynamicObject offer = Store.read("tso_somk_offerbase", second);
        System.out.println("abandon result: " + done + ", offer " + offer.getString("number") + " status now "
                + offer.getString("status.name") + " (" + offer.getLong("status.id") + ")");
        System.out.println("messages: " + Broker.counts());
    }

    private static long offer(long fileId, DynamicObject position, String number, Long status) {
        DynamicObject offer = new DynamicObject("tso_somk_offerbase");
        offer.set("recruposi", position);
        offer.set("candidatename", "张三");
        offer.set("number", number);
        offer.set("appfile", fileId);
        offer.set("status", status);
        offer.set("isdelete", "0");
        return Store.write(offer);
    }
}
