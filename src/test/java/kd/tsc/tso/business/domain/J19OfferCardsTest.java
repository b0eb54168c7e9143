/*
 * Drives the offer card list of a talent file the way the card page does. rows() reads the card
 * data set from OfferStrategyControl, and render() creates one card-entry row per data-set row,
 * hands it to the strategy control, and lets that control fill model fields and set the visibility
 * of each card's children. Setup seeds one talent file with three offers (pre-apply without a
 * bill, approved with a sent letter awaiting reply, abandoned), adds an offer on a second file
 * that must not appear, and grants the view, edit, submit, abandon and change-valid-time
 * permissions. The tests then assert visibility and values per card index.
 */
package kd.tsc.tso.business.domain;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.AttachmentEdit;
import kd.tsc.tso.business.domain.offer.service.cardinfo.OfferStrategyControl;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J19OfferCardsTest {

    /**
     * Ids of the seeded records, kept so assertions can match them against the model's offerid
     * values and the rows' ids.
     */
    private long appFile;
    private long preApply;
    private long sent;
    private long abandoned;
    private long letter;

    @BeforeEach
    void seed() {
        Seed.boot();
        appFile = Seed.appFile("张三");
        // The empty billstatus makes this the pre-apply card without a bill, which shows the
        // modify and submit buttons.
        preApply = PageSeed.offer(appFile, "OF-001", OfferStatus.PRE_APPLY, "applicant", PageSeed.USER,
                "busunit", 100000L, "applytime", new Date(), "billstatus", "", "salarytype", "1");
        sent = PageSeed.offer(appFile, "OF-002", OfferStatus.APPLY_PASS, "applicant", PageSeed.USER, "busunit", 100000L);
        // The letter is sent, in effect and awaiting reply, and its lastreasonsign names the
        // changevaliddesc field, the reason panel the sent card is asserted to show.
        letter = Seed.row("tso_offerletter", "billno", "LT-002", "offer", sent, "appfile", appFile, "isdelete", "0",
                "letterstatus", OfferLetterStatus.ALR_SEND.getCode(), "datastatus", OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                "replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode(), "sendtime", new Date(), "changevaliddesc", "延长有效期",
                "lastreasonsign", "changevaliddesc");
        // Seed.row with an existing id rewrites that offer to point at its letter, so this must
        // run after the letter has been created.
        Seed.row("tso_somk_offerbase", "id", sent, "offerletter", letter);
        abandoned = PageSeed.offer(appFile, "OF-003", OfferStatus.ALR_DISCARD, "applicant", PageSeed.USER, "busunit", 100000L,
                "offerabandondesc", "候选人放弃", "offerabandontime", new Date());
        // This offer sits on another talent file, so the list for appFile still has three rows.
        PageSeed.offer(Seed.appFile("李四"), "OF-009", OfferStatus.PRE_APPLY);
        // Granting view here matters: the last test shows that without it no button appears even
        // when edit and submit are granted.
        PageSeed.grant("tso_somk_offerbase", OfferPermService.VIEW_PERM, OfferPermService.EDIT_PERM, OfferPermService.SUBMIT_PERM,
                OfferPermService.ABANDON_PERM, OfferPermService.CHANGE_VALID_TIME_PERM);
    }

    /** The card page's model: fields of the cards live on the rows of its card entry. */
    private static DataModel cardModel() {
        DataModel model = new DataModel("tso_offercard", "cardentry");
        // The two reason description nicknames are set up as locale fields of the card model.
        model.setLocaleFields("changevaliddesc_nick", "delaydesc_nick");
        return model;
    }

    private static FormView cardPage(DataModel model) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tso_offercard");
        return new FormView(parameter, model);
    }

    /** Renders each row of the talent file's card list as the card page does; returns the card entry. */
    private CardEntry render(List<Row> rows, FormView view, DataModel model) {
        // Both controls are added before any row is rendered, because the strategy writes card
        // visibility to the card entry and posts data to the attachment field.
        CardEntry cardEntry = view.addControl(new CardEntry("cardentry"));
        view.addControl(new AttachmentEdit("attachmentfield"));
        OfferStrategyControl control = OfferStrategyControl.Singleton.INSTANCE.getInstance();
        for (Row row : rows) {
            // Entry rows are created in data-set order, so card index i describes rows.get(i).
            int index = model.createNewEntryRow("cardentry");
            // The in-process flag is looked up by the row's number and handed to the strategy
            // through the BO.
            boolean process = control.getProcessAppfile(row.getString("number"));
            OfferInfoCardBo bo = OfferInfoCardBo.build().setModel(model).setCardEntry(cardEntry).setNewEntryRow(index)
                    .setPageRow(row).setAppfileProcess(process);
            // For every row seeded here initProcess returns false, and a true result fails the
            // test at that row.
            assertFalse(control.initProcess(bo));
        }
        return cardEntry;
    }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        // The data set is copied into a list so rows can be indexed and walked again when
        // rendering.
        DataSet dataSet = OfferStrategyControl.Singleton.INSTANCE.getInstance().getOfferCardList(appFile);
        for (Row row : dataSet) {
            rows.add(row);
        }
        return rows;
    }

    @Test
    void rendersOneCardPerOfferByItsStrategy() {
        List<Row> rows = rows();
        // Three rows come back in reverse seeding order (OF-003, OF-002, OF-001), and the OF-009
        // offer on the other file is excluded.
        assertEquals(3, rows.size());
        assertEquals("OF-003", rows.get(0).getString("number"));
        assertEquals("OF-002", rows.get(1).getString("number"));
        assertEquals("OF-001", rows.get(2).getString("number"));
        // For the sent offer the row's id column carries the letter id, while the model's offerid
        // holds the offer id.
        assertEquals(letter, rows.get(1).getLong("id").longValue());
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode(), rows.get(1).getLong("replystatus"));
        // The pre-apply offer has no letter, so its letter status is null.
        assertNull(rows.get(2).getLong("letterstatus"));

        DataModel model = cardModel();
        FormView view = cardPage(model);
        CardEntry card = render(rows, view, model);

        // abandoned offer: abandon time and reason panels, only letter/view buttons
        assertEquals(Boolean.TRUE, card.getChildVisible(0, "abandontime_panel"));
        assertEquals(Boolean.TRUE, card.getChildVisible(0, "abandondesc"));
        assertEquals(Boolean.TRUE, card.getChildVisible(0, "btn_view"));
        assertEquals(Boolean.FALSE, card.getChildVisible(0, "bar_abandon"));
        assertEquals("OF-003", model.getValue("offer_number", 0));
        assertEquals(abandoned, model.getValue("offerid", 0));
        assertEquals("候选人放弃", model.getValue("abandondesc_nick", 0).toString());

        // sent letter waiting for reply: reply panels and the reply-stage buttons, reason panel of the letter
        assertEquals(Boolean.TRUE, card.getChildVisible(1, "lastreplytime_panel"));
        assertEquals(Boolean.TRUE, card.getChildVisible(1, "sendtime_panel"));
        assertEquals(Boolean.TRUE, card.getChildVisible(1, "bar_chgvalidtime"));
        assertEquals(Boolean.TRUE, card.getChildVisible(1, "bar_abandon"));
        assertEquals(Boolean.TRUE, card.getChildVisible(1, "changevaliddesc"));
        assertEquals(Boolean.FALSE, card.getChildVisible(1, "bar_delayedreply"));
        // The sent card's status field shows the letter's reply status code, whereas the pre-apply
        // card shows the offer status code.
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode(), model.getValue("offer_status", 1));
        assertEquals(sent, model.getValue("offerid", 1));

        // pre-apply offer without a bill: modify and submit
        assertEquals(Boolean.TRUE, card.getChildVisible(2, "bar_modify"));
        assertEquals(Boolean.TRUE, card.getChildVisible(2, "bar_submit"));
        assertEquals(Boolean.TRUE, card.getChildVisible(2, "bar_submitdv"));
        assertEquals(Boolean.FALSE, card.getChildVisible(2, "offer_card"));
        assertEquals(Boolean.FALSE, card.getChildVisible(2, "salaryinfo"));
        assertEquals(OfferStatus.PRE_APPLY.getCode(), model.getValue("offer_status", 2));
        assertEquals(preApply, model.getValue("offerid", 2));
        // An apply time is written for the pre-apply card, and the attachment field receives a
        // list for that row.
        assertTrue(String.valueOf(model.getValue("applytime", 2)).length() > 0);
        assertTrue(((AttachmentEdit) view.getControl("attachmentfield")).getPostedBack(2) instanceof List);
    }

    @Test
    void anAcceptedLetterWithTheStoredDefaultOnboardingStatusRendersTheAcceptedCard() {
        // The letter is rewritten as accepted and the offer is given the default onboarding
        // status.
        Seed.row("tso_offerletter", "id", letter, "replystatus", OfferLetterReplyStatus.ALR_ACCEPT.getCode());
        Seed.row("tso_somk_offerbase", "id", sent, "inductionstatus", InductionStatus.DEFAULT.getCode());
        DataModel model = cardModel();
        CardEntry card = render(rows(), cardPage(model), model);
        assertEquals("OF-002", model.getValue("offer_number", 1));
        assertEquals(OfferLetterReplyStatus.ALR_ACCEPT.getCode(), model.getValue("offer_status", 1));
        // The accepted card still offers the change-valid-time button.
        assertEquals(Boolean.TRUE, card.getChildVisible(1, "bar_chgvalidtime"));
    }

    @Test
    void buttonsNeedViewPermissionAndATalentFileInProcess() {
        DataModel model = cardModel();
        FormView view = cardPage(model);
        // the talent file has left the process: the applicant keeps view, loses modify/submit
        Seed.row("tsrsc_appfile_viewmabr", "id", appFile, "filestatus", "X");
        CardEntry card = render(rows(), view, model);
        assertEquals(Boolean.TRUE, card.getChildVisible(2, "btn_view"));
        assertEquals(Boolean.FALSE, card.getChildVisible(2, "bar_modify"));
        assertEquals(Boolean.FALSE, card.getChildVisible(2, "bar_submit"));

        // without the view permission no button is shown at all
        Seed.boot();
        appFile = Seed.appFile("王五");
        PageSeed.offer(appFile, "OF-101", OfferStatus.PRE_APPLY, "applicant", PageSeed.USER, "busunit", 100000L);
        PageSeed.grant("tso_somk_offerbase", OfferPermService.EDIT_PERM, OfferPermService.SUBMIT_PERM);
        DataModel other = cardModel();
        card = render(rows(), cardPage(other), other);
        // Without view permission the modify button stays hidden even though edit was granted.
        assertEquals(Boolean.FALSE, card.getChildVisible(0, "btn_view"));
        assertEquals(Boolean.FALSE, card.getChildVisible(0, "bar_modify"));
        assertEquals("OF-101", other.getValue("offer_number", 0));
    }
}
