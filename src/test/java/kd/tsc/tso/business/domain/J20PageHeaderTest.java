/*
 * Checks the header sub-page of an offer page. header() opens a parent offer page with the given
 * parameters and a header page linked to it, with one label per header key. OfferHeadInfoService
 * builds an OfferHeadInfoBO from the header, reading the store or, for copies, the parent page,
 * and OfferHeadFormPluginService writes the BO into the labels. It also gates the candidate-name
 * click on the talent file's view permission, and OfferOnlyViewHelper turns that name off on
 * only-view pages.
 */
package kd.tsc.tso.business.domain;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.standin.Store;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J20PageHeaderTest {

    /**
     * Keys of the labels that initPageInfo fills; text() reads them back.
     */
    private static final String[] LABELS = {"applicant", "applytime", "number", "recrutyp", "status", "busunit"};

    private long appFile;
    private long offer;

    @BeforeEach
    void seed() {
        Seed.boot();
        appFile = Seed.appFile("张三");
        long recruitType = Seed.row("tsrbd_recrutyp", "name", "社会招聘");
        offer = PageSeed.offer(appFile, "OF-001", OfferStatus.APPLY_PASS, "recrutyp", recruitType, "busunit", 100000L,
                "applicant", PageSeed.USER, "applytime", new Date());
        long letter = Seed.row("tso_offerletter", "offer", offer, "appfile", appFile,
                "letterstatus", OfferLetterStatus.ALR_SEND.getCode(), "replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode());
        Seed.row("tso_somk_offerbase", "id", offer, "offerletter", letter);
    }

    /** The header sub-page of an offer page opened with the parent's parameters. */
    private FormView header(OperationStatus status, Object id, Object... parentParams) {
        // The parent page carries parameters such as copy or isOnlyView, which the services read
        // through the header's parent view.
        FormView parent = PageSeed.view("tso_somk_offerbase", status, parentParams);
        FormView header = PageSeed.view("tso_offerheadinfo", status, "id", id);
        header.setParentView(parent);
        for (String key : LABELS) {
            header.addControl(new Label(key));
        }
        return header;
    }

    private static String text(FormView view, String key) {
        // The cast holds only for keys that header() added as labels.
        return ((Label) view.getControl(key)).getText();
    }

    @Test
    void fillsTheHeaderOfAnOfferPage() {
        FormView header = header(OperationStatus.VIEW, offer);
        OfferHeadInfoBO bo = OfferHeadInfoService.getInstance().getOfferHeadInfoBoForBase(header);
        OfferHeadFormPluginService.getInstance().initPageInfo(header, bo);

        assertEquals("管理员", text(header, "applicant"));
        assertTrue(text(header, "applytime").matches("\\d{4}-\\d{2}-\\d{2}.*"), text(header, "applytime"));
        assertEquals("OF-001", text(header, "number"));
        assertEquals("社会招聘", text(header, "recrutyp"));
        assertEquals("集团", text(header, "busunit"));
        // approved offer with a sent letter: the header shows the reply status with its colours
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getName(), text(header, "status"));
        Map<String, Object> metadata = header.getMetadataUpdates("status").get(0);
        assertEquals("#276FF5", metadata.get("fc"));
        assertTrue(metadata.get("s") instanceof Map);

        // candidate name: without permission on the talent file the click is cancelled with an error
        header.getModel().setValue("offer", Store.read("tso_somk_offerbase", offer));
        BeforeClickEvent click = new BeforeClickEvent(new Button("appfilevector"));
        OfferHeadFormPluginService.getInstance().handleCddNameBeforeClickEvt(click, header);
        assertTrue(click.isCancel());
        // A refused click is cancelled and reported as an error notification carrying the
        // no-permission message.
        assertEquals("error: " + OfferMultilingualConstants.hasNoAppFilePerm(), header.getNotifications().get(0).toString());

        // with it the click goes through and opens the talent file
        PageSeed.grant("tsrsc_appfile_viewmabr", OfferPermService.VIEW_PERM);
        click = new BeforeClickEvent(new Button("appfilevector"));
        OfferHeadFormPluginService.getInstance().handleCddNameBeforeClickEvt(click, header);
        assertFalse(click.isCancel());
        OfferHeadFormPluginService.getInstance().handleCddNameLblClickEvt(new EventObject(new Button("appfilevector")), header);
        // The label click opens a bill page whose primary key is the offer's talent file.
        assertEquals(appFile, ((BillShowParameter) header.getShownForms().get(0)).getPkId());
    }

    @Test
    void newAndCopiedOffersAndOnlyViewPages() {
        // a new offer being edited: the current user and now stand in for applicant and apply time
        long draft = PageSeed.offer(appFile, "OF-002", OfferStatus.PRE_APPLY, "recrutyp", Seed.read("tso_somk_offerbase", offer).get("recrutyp"));
        // In EDIT status the current user's name and the current time fill applicant and apply
        // time.
        OfferHeadInfoBO edit = OfferHeadInfoService.getInstance().getOfferHeadInfoBoForBase(header(OperationStatus.EDIT, draft));
        assertEquals("administrator", edit.getApplicantName());
        assertFalse("-".equals(edit.getApplyTime()));
        assertEquals(OfferStatus.PRE_APPLY, edit.getOfferStatus());
        OfferHeadInfoBO view = OfferHeadInfoService.getInstance().getOfferHeadInfoBoForBase(header(OperationStatus.VIEW, draft));
        // The same draft opened in VIEW has neither value stored, so both show "-".
        assertEquals("-", view.getApplicantName());
        assertEquals("-", view.getApplyTime());

        // a copy reads the parent page, not the store
        FormView copy = header(OperationStatus.ADDNEW, 0L, "copy", "1");
        copy.getParentView().getModel().setValue("recrutyp", Seed.read("tso_somk_offerbase", offer).get("recrutyp"));
        copy.getFormShowParameter().setCustomParam("number", "OF-NEW");
        OfferHeadInfoBO copied = OfferHeadInfoService.getInstance().getOfferHeadInfoBoForBase(copy);
        assertEquals("OF-NEW", copied.getNumber());
        assertEquals("社会招聘", copied.getRecruitType());
        assertEquals(OfferStatus.PRE_APPLY, copied.getOfferStatus());
        // The offer number comes from the header's custom parameter and the recruit type from the
        // parent model, while the business unit is left empty.
        assertEquals("", copied.getBusUnit());

        // only-view pages: the name is not clickable; an ordinary page is left alone
        FormView onlyView = header(OperationStatus.VIEW, offer, "isOnlyView", 1);
        OfferOnlyViewHelper.onlyViewForHeadInfo(onlyView);
        assertEquals(Boolean.FALSE, onlyView.getMetadataUpdates("name").get(0).get("clickable"));
        FormView plain = header(OperationStatus.VIEW, offer);
        OfferOnlyViewHelper.onlyViewForHeadInfo(plain);
        assertTrue(plain.getMetadataUpdates("name").isEmpty());
    }
}
