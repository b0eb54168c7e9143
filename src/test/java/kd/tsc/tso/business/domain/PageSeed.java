package kd.tsc.tso.business.domain;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/** Seeding shared by the offer page tests (J19-J26): permissions, talent files, offers and views. */
final class PageSeed {

    static final long USER = 1L;

    private PageSeed() {
    }

    /** Grants the current user the permission items of the entity in every org and app. */
    static void grant(String entity, String... permItems) {
        for (String item : permItems) {
            Seed.row("perm_userpermission", "user", RequestContext.get().getCurrUserId(), "entity", entity, "permitem", item);
        }
    }

    /** An offer of the talent file with the number and status, plus further name/value pairs. */
    static long offer(long appFile, String number, OfferStatus status, Object... pairs) {
        long id = Seed.row("tso_somk_offerbase", "number", number, "appfile", appFile, "status", status.getCode(), "isdelete", "0");
        return Seed.set("tso_somk_offerbase", id, pairs);
    }

    /** A page of the form with the custom parameters (name/value pairs) and page status. */
    static FormView view(String formId, OperationStatus status, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (status != null) {
            parameter.setStatus(status);
        }
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return new FormView(parameter, new DataModel(formId));
    }
}
