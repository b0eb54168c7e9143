package kd.tsc.tso.business.domain;

import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.EntityOperate;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Seeding and read-back shared by the offer and offer-bill button tests (J2-J8). */
final class ButtonSeed {

    static final String OFFER = "tso_somk_offerbase";
    static final String BILL = "tso_somk_offerapproveinfo";
    static final String FILE = "tsrsc_appfile_viewmabr";

    private ButtonSeed() {
    }

    static void asUser(long userId, String name) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setUserName(name);
    }

    /** A live offer of the file (pindexes = file id) with the given status and audit status, plus extra name/value pairs. */
    static long offer(long file, String number, Long status, String billStatus, Object... extra) {
        long position = Seed.row("tspr_position", "name", "Java工程师");
        long id = Seed.row(OFFER, "number", number, "appfile", file, "status", status, "billstatus", billStatus,
                "recruposi", position, "candidatename", "候选人", "isdelete", "0", "pindexes", String.valueOf(file),
                "busunit", 100000L, "adminorg", 100000L);
        return Seed.set(OFFER, id, extra);
    }

    /** An offer bill of the offer (one entry row pointing at it), and the offer bound to it by its number. */
    static long bill(long offer, String billNo, String billStatus) {
        long bill = Seed.row(BILL, "billno", billNo, "billstatus", billStatus, "busunit", 100000L, "enable", "1");
        DynamicObject billObj = Seed.read(BILL, bill);
        billObj.getDynamicObjectCollection("entryentity").addNew().set("offer", offer);
        Store.write(billObj);
        Seed.row(OFFER, "id", offer, "offerauditno", billNo, "billstatus", billStatus);
        return bill;
    }

    /** A bill page of the entity in the given status, its model holding the stored row. */
    static BillView view(String entity, long id, OperationStatus status) {
        BillView view = new BillView(entity);
        view.load(id);
        view.getFormShowParameter().setStatus(status);
        return view;
    }

    /** Fills the fields the pre-submit checks require (job information, phone and email, a future entry date). */
    static void complete(long offer) {
        Seed.row(OFFER, "id", offer, "postassignmode", "1", "pejob", 11L, "peadminorg", 100000L, "positiontype", 12L,
                "laborreltypecls", 13L, "ishaveperiodterm", "0", "depcytype", 14L, "emprelationtype", 15L,
                "pemploymenttime", new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000),
                "candidatephone", "13800138000", "candidateemail", "hr@example.com");
    }

    /** The dialog a button opens over the page (the view a second validator is given): its parent is the page. */
    static FormView dialogOver(FormView page, String formId) {
        FormView dialog = new FormView(formId);
        dialog.setParentView(page);
        return dialog;
    }

    /** Runs the validator of the operation, found through the factory by its class name, for a click of an operation. */
    static BeforeDoOperationEventArgs click(Class<?> validator, FormView dialog, String validatedKey, String clickedKey) {
        BeforeDoOperationEventArgs event = new BeforeDoOperationEventArgs(new EntityOperate(clickedKey));
        OfferSecondValidatorFactory.getSecondValidatorInterface(validator.getName()).doValidator(dialog, event, validatedKey);
        return event;
    }

    /** The texts of the notifications the view showed. */
    static List<String> notes(FormView view) {
        List<String> texts = new ArrayList<>();
        for (FormView.Notification n : view.getNotifications()) {
            texts.add(n.text);
        }
        return texts;
    }
}
