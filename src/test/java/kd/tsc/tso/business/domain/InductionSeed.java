package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Recorder;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Seeds talent files, offers and onboarding forms for the onboarding job tests (J31-J37). */
public final class InductionSeed {

    public static final String FORM = "tso_inductionform";
    public static final String OFFER = "tso_somk_offerbase";
    public static final String ONBRD_QUEUE = "kd.hr.service.message.tsc.tso.onbrd_response";
    public static final String IDC_QUEUE = "kd.hr.service.message.tsc.tso.idcmanage_queue";
    public static final String FLOWS = "iscb.IscFlowService";

    private InductionSeed() {
    }

    /** A talent file in process; with a third-party id the external recruiting system knows it. */
    public static long appFile(String name, String tpDataId) {
        return Seed.set("tsrsc_appfile_viewmabr", Seed.appFile(name), "tpdataid", tpDataId);
    }

    /** An approved offer of the talent file, its letter in the given reply and data status. */
    public static long offer(long appFile, String number, String inductionStatus, long replyStatus, long dataStatus) {
        long offer = Seed.row(OFFER, "number", number, "appfile", appFile, "status", OfferStatus.APPLY_PASS.getCode(),
                "inductionstatus", inductionStatus, "isdelete", "0", "busunit", 100000L, "candidatename", "候选人");
        jobData(offer, OFFER);
        long letter = Seed.row("tso_offerletter", "billno", "LT-" + number, "offer", offer, "appfile", appFile,
                "letterstatus", OfferLetterStatus.ALR_SEND.getCode(), "datastatus", dataStatus, "replystatus", replyStatus);
        Seed.row(OFFER, "id", offer, "offerletter", letter);
        return offer;
    }

    public static long acceptedOffer(long appFile, String number, String inductionStatus) {
        return offer(appFile, number, inductionStatus, OfferLetterReplyStatus.ALR_ACCEPT.getCode(), OfferLetterDataStatus.TAKE_EFFECT.getCode());
    }

    /** An onboarding form of the offer (0: none) with complete job data, phone and credential. */
    public static long form(long offer, long appFile, String number, String inductionStatus) {
        long form = Seed.row(FORM, "number", number, "offer", offer == 0L ? null : offer, "appfile", appFile,
                "inductionstatus", inductionStatus, "isdelete", "0", "tpsys", "MK", "busunit", 100000L,
                "candidatephone", "13800000000", "credentialstype", 1L, "credentialsnumber", "110101199001011234");
        jobData(form, FORM);
        return form;
    }

    /** The job data that starting onboarding requires (assignment by job, a probation of 3 months). */
    private static void jobData(long id, String entity) {
        long job = Seed.row("hbjm_jobhr", "name", "开发工程师", "number", "JOB-" + id);
        long org = Seed.row("haos_adminorghr", "name", "研发部", "number", "ORG-" + id);
        long relType = Seed.row("hbss_laborreltype", "name", "全职", "laborreltypecls", TSOPreDataEnum.LABORRELRELTYPECLS_LABOR.getId());
        DynamicObject row = Seed.read(entity, id);
        row.set("postassignmode", "1");
        row.set("pejob", job);
        row.set("peadminorg", org);
        row.set("positiontype", TSOPreDataEnum.HOLD_OFFICE_TYPE_FULL_TIME.getId());
        row.set("laborreltypecls", TSOPreDataEnum.LABORRELRELTYPECLS_LABOR.getId());
        row.set("emprelationtype", relType);
        row.set("ishaveperiodterm", "1");
        row.set("pperiodterm", 3);
        row.set("pperiodtermunit", "month");
        row.set("pemploymenttime", daysFromNow(10));
        row.set("depcytype", 1L);
        row.getDynamicObjectCollection("supervisor").addNew().set("fbasedataid", 1L);
        kd.bos.standin.Store.write(row);
    }

    public static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static DynamicObject form(long id) {
        return Seed.read(FORM, id);
    }

    public static DynamicObject offer(long id) {
        return Seed.read(OFFER, id);
    }

    /** The failures of a check, by the number of the record that failed. */
    public static Map<String, VerifyOfferFailedInfo> fails(OfferVerifyResult result) {
        Map<String, VerifyOfferFailedInfo> byNumber = new HashMap<>();
        for (VerifyOfferFailedInfo info : result.getFailInfos()) {
            byNumber.put(info.getBillNo(), info);
        }
        return byNumber;
    }

    /** The positional parameters of the last run of the external recruiting system's flows, which must be the given flow. */
    public static List<?> lastFlow(String number) {
        List<Recorder.Call> calls = Recorder.calls(FLOWS);
        Recorder.Call call = calls.get(calls.size() - 1);
        if (!"execute".equals(call.method) || !number.equals(call.args.get(0))) {
            throw new AssertionError("last flow run: " + call);
        }
        return (List<?>) call.args.get(1);
    }
}
