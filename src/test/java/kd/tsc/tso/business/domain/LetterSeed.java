package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;


/** Seeds offers, letters and the offer configuration for the letter job tests. */
final class LetterSeed {

    static final String TEMPLATE = "<p>Dear ${candidatename}, welcome.</p>";

    private static long configId;
    private static long position;

    private LetterSeed() {
    }

    /** Boots the stand-in with a fresh store and the offer configuration (audit off, refuse keeps the letter). */
    static void boot() {
        Seed.boot();
        position = Seed.row("tspr_position", "name", "Java工程师");
        configId = Seed.config("{}");
        config("lastsendday", "3", "validday", "10", "lastreplayday", "5", "lettervalidswitch", "0",
                "refuseoffer", "false", "letteraudit", "0", "logintype", "1", "sendtype", "1");
    }

    /** Sets keys of the offer configuration. */
    static void config(String... pairs) {
        JSONObject data = JSON.parseObject(Seed.read("tsrbd_businessconfigdata", configId).getString("data"));
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        Seed.config(data.toJSONString());
    }

    /** An offer of the given status on a new talent file in process, with a template. */
    static long offer(String number, String candidate, long status) {
        long file = Seed.appFile(candidate);
        long template = Seed.row("tsrbd_offertemplate", "name", "标准模板", "content_tag", TEMPLATE);
        return Seed.row("tso_somk_offerbase", "number", number, "recruposi", position, "candidatename", candidate,
                "appfile", file, "status", status, "template", template, "templatecontent_tag", TEMPLATE,
                "applicant", 1L, "isdelete", "0", "recrutyp", Seed.row("tsrbd_recrutyp", "name", "社招"),
                "candidatephone", "13800138000", "candidateemail", "candidate@example.com");
    }

    static long offer(String number, String candidate) {
        return offer(number, candidate, OfferStatus.APPLY_PASS.getCode());
    }

    /** A letter of the offer with the given statuses and fields; the offer and its talent file point to it. */
    static long letter(long offer, long letterStatus, long dataStatus, long replyStatus, Object... pairs) {
        DynamicObject offerObj = Seed.read("tso_somk_offerbase", offer);
        long file = offerObj.getLong("appfile.id");
        long letter = Seed.row("tso_offerletter", "billno", "LT-" + offerObj.getString("number"), "offer", offer, "appfile", file,
                "name", offerObj.getString("candidatename"), "letterstatus", letterStatus,
                "datastatus", dataStatus == 0L ? null : dataStatus, "replystatus", replyStatus == 0L ? null : replyStatus,
                "template", offerObj.getLong("template.id"));
        Seed.set("tso_offerletter", letter, pairs);
        Seed.row("tso_somk_offerbase", "id", offer, "offerletter", letter);
        Seed.row("tsrsc_appfile_viewmabr", "id", file, "offer", offer, "offerletter", letter);
        return letter;
    }
}
