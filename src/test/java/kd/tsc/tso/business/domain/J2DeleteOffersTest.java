/*
 * Tests OfferBaseDeleteService. canExecute splits offer ids into passing ids and failure infos,
 * and deleteOfferAndSendMq flags offers deleted, points each talent file back to its own earlier
 * offer and letter or to none, and sends change messages and operation records. Setup gives file A
 * a discarded offer with an invalid letter plus a new pre-apply offer a, and file B only the
 * pre-apply offer b; both files link to their new offers. The tests cover the normal path, one old
 * offer per file, refusal by status or edit lock, and rollback when one offer has no talent file.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Broker;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.OfferBaseDeleteService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static kd.tsc.tso.business.domain.ButtonSeed.FILE;
import static kd.tsc.tso.business.domain.ButtonSeed.OFFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J2DeleteOffersTest {

    private long fileA;
    private long fileB;
    private long a;
    private long b;
    private long discarded;
    private long discardedLetter;

    @BeforeEach
    void seed() {
        Seed.boot();
        fileA = Seed.appFile("张三");
        fileB = Seed.appFile("李四");
        // file A had an offer before, discarded with its letter made invalid
        discarded = ButtonSeed.offer(fileA, "OF-OLD", OfferStatus.ALR_DISCARD.getCode(), null, "pindexes", fileA + "_abandon");
        discardedLetter = Seed.row("tso_offerletter", "billno", "LT-OLD", "offer", discarded, "appfile", fileA,
                "letterstatus", OfferLetterStatus.ALR_DISCARD.getCode(), "datastatus", OfferLetterDataStatus.INVALID.getCode());
        // Links the old offer to its letter so deletion can restore both on file A.
        Seed.row(OFFER, "id", discarded, "offerletter", discardedLetter);
        // Offer a has audit status TEMPORARY and b has none; both still pass canExecute.
        a = ButtonSeed.offer(fileA, "OF-A", OfferStatus.PRE_APPLY.getCode(), OfferAuditStatus.TEMPORARY.getCode());
        b = ButtonSeed.offer(fileB, "OF-B", OfferStatus.PRE_APPLY.getCode(), null);
        Seed.row(FILE, "id", fileA, "offer", a);
        Seed.row(FILE, "id", fileB, "offer", b);
    }

    @Test
    void deletesTheOffersAndRepointsTheTalentFiles() {
        OfferBaseDeleteService service = OfferBaseDeleteService.getInstance();
        OfferVerifyResult result = service.canExecute(Arrays.asList(a, b));
        assertEquals(OfferVerifyResultEnum.ALL_PASS.getCode(), result.getResultType());
        // Passing ids keep the input order.
        assertEquals(Arrays.asList(a, b), result.getPassIds());

        assertTrue(service.deleteOfferAndSendMq(Arrays.asList(a, b), "删除"));

        for (long id : new long[]{a, b}) {
            DynamicObject offer = Seed.read(OFFER, id);
            assertTrue(offer.getBoolean("isdelete"));
            // Deletion keeps the PRE_APPLY status and only sets the flag and a "delete" marker in
            // pindexes.
            assertTrue(offer.getString("pindexes").contains("delete"), offer.getString("pindexes"));
            assertEquals(OfferStatus.PRE_APPLY.getCode().longValue(), offer.getLong("status.id"));
        }
        // file A goes back to its discarded offer, file B has none left
        DynamicObject storedA = Seed.read(FILE, fileA);
        assertEquals(discarded, storedA.getLong("offer.id"));
        assertEquals(discardedLetter, storedA.getLong("offerletter.id"));
        assertEquals(0L, Seed.read(FILE, fileB).getLong("offer.id"));
        assertEquals(0L, Seed.read(FILE, fileB).getLong("offerletter.id"));

        List<JSONObject> changes = Seed.offerChanges();
        assertEquals(2, changes.size());
        // Change messages follow input order. The first reports the restored offer's discard
        // status with appfileInProcess "true", and the second reports status 0 because file B had
        // no earlier offer.
        assertEquals(a, changes.get(0).getLongValue("offerId"));
        assertEquals(OfferStatus.ALR_DISCARD.getCode().longValue(), changes.get(0).getLongValue("offerStatus"));
        assertEquals("true", changes.get(0).getString("appfileInProcess"));
        assertEquals(0L, changes.get(1).getLongValue("offerStatus"));
        // Each deleted offer produces one operation record under this code.
        assertEquals(2, Seed.opRecords("TSO_OP_003").size());
    }

    @Test
    void eachTalentFileGetsItsOwnOldOffer() {
        // With an old offer for B as well, both messages carry the discard status and each file
        // gets back its own old offer, not A's.
        long oldB = ButtonSeed.offer(fileB, "OF-OLD-B", OfferStatus.ALR_DISCARD.getCode(), null, "pindexes", fileB + "_abandon");
        long oldBLetter = Seed.row("tso_offerletter", "billno", "LT-OLD-B", "offer", oldB, "appfile", fileB,
                "letterstatus", OfferLetterStatus.ALR_DISCARD.getCode(), "datastatus", OfferLetterDataStatus.INVALID.getCode());
        Seed.row(OFFER, "id", oldB, "offerletter", oldBLetter);

        assertTrue(OfferBaseDeleteService.getInstance().deleteOfferAndSendMq(Arrays.asList(a, b), "删除"));

        List<JSONObject> changes = Seed.offerChanges();
        assertEquals(2, changes.size());
        for (JSONObject change : changes) {
            assertEquals(OfferStatus.ALR_DISCARD.getCode().longValue(), change.getLongValue("offerStatus"));
        }
        assertEquals(discarded, Seed.read(FILE, fileA).getLong("offer.id"));
        assertEquals(oldB, Seed.read(FILE, fileB).getLong("offer.id"));
    }

    @Test
    void refusesOffersPastPreApplyAndOffersBeingEdited() {
        long passed = ButtonSeed.offer(Seed.appFile("王五"), "OF-C", OfferStatus.APPLY_PASS.getCode(), null);
        // Another user's edit lock on b makes it fail even though its status allows deletion.
        Seed.lockedBy("赵六", OFFER, b);

        OfferVerifyResult result = OfferBaseDeleteService.getInstance().canExecute(Arrays.asList(a, b, passed));

        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(Arrays.asList(a), result.getPassIds());
        // The status failure is listed before the lock failure, even though b comes before passed
        // in the input.
        assertEquals(2, result.getFailInfos().size());
        VerifyOfferFailedInfo status = result.getFailInfos().get(0);
        assertEquals("OF-C", status.getBillNo());
        assertEquals(OfferErrorEnum.DELETE_ERR_002.getCode(), status.getFailedReason());
        VerifyOfferFailedInfo locked = result.getFailInfos().get(1);
        assertEquals("OF-B", locked.getBillNo());
        assertTrue(locked.getFailedMsg().startsWith("赵六"), locked.getFailedMsg());
        // canExecute only checks and sends no messages.
        assertTrue(Broker.counts().isEmpty());
    }

    @Test
    void rollsBackEveryOfferWhenOneHasNoTalentFile() {
        // This offer has no talent file, which makes the whole deletion fail.
        long orphan = Seed.row(OFFER, "number", "OF-X", "status", OfferStatus.PRE_APPLY.getCode(), "isdelete", "0");

        // Failure returns false rather than throwing; a keeps its flag and bare pindexes, and
        // nothing is sent.
        assertFalse(OfferBaseDeleteService.getInstance().deleteOfferAndSendMq(Arrays.asList(a, orphan), "删除"));

        assertFalse(Seed.read(OFFER, a).getBoolean("isdelete"));
        assertEquals(String.valueOf(fileA), Seed.read(OFFER, a).getString("pindexes"));
        assertTrue(Broker.counts().isEmpty());
    }
}
