/*
 * Checks that offer operation records go out as one queue message per call, with one JSON record
 * per offer and the operator taken from the thread's RequestContext. Setup seeds data and then
 * installs a context for user 7, and teardown replaces it with an empty context. The single test
 * covers records for sending letters, a change-bill record whose fields let the record open the
 * bill, and null or empty input that must send nothing.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSONObject;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Broker;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferOpRecordBO;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferSendOpRecordService;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class J18OperationRecordsTest {

    @BeforeEach
    void seed() {
        LetterSeed.boot();
        RequestContext context = new RequestContext();
        // The operator id 7 and the user name asserted on every record come from this context, so
        // it must be set before any record is generated.
        context.setCurrUserId(7L);
        context.setUserName("李经理");
        RequestContext.set(context);
    }

    @AfterEach
    void restore() {
        // An empty context is installed so this operator does not leak into later tests on the
        // same thread.
        RequestContext.set(new RequestContext());
    }

    @Test
    void recordsLeaveOnTheQueueWithOperatorAndText() {
        long a = LetterSeed.offer("OF-A", "张三");
        long b = LetterSeed.offer("OF-B", "李四");
        DynamicObject offerA = Seed.read("tso_somk_offerbase", a);
        // Both offers go in one call, which is why one message but two records are expected below.
        OfferGenOpRecordService.getInstance().genSendOfferLetterOpRecord(Arrays.asList(offerA, Seed.read("tso_somk_offerbase", b)), "发送");

        assertEquals(1, Broker.messages(OprecordMQ.QUEUE).size());
        // Records are filtered by the send-letter operation code, and the first one belongs to
        // offer A, the first in the input list.
        List<JSONObject> records = Seed.opRecords(OpDefEnum.SEND_OFFER_LETTER.getCode());
        assertEquals(2, records.size());
        JSONObject first = records.get(0);
        assertEquals(7L, first.getLongValue("operator"));
        assertEquals("李经理", first.getString("operatorname"));
        assertEquals("李经理发送了Java工程师-张三的录用通知书。", first.getString("oprtext"));
        assertEquals("tso_somk_offerbase", first.getString("bizentry"));
        assertEquals(a, first.getLongValue("bizobj"));
        assertEquals("张三", first.getString("bizobjname"));
        // bizMap links the record to both the offer's talent file id and the offer itself.
        assertEquals(offerA.getLong("appfile.id"), first.getJSONObject("bizMap").getLongValue("tspr_appfile"));
        assertEquals(a, first.getJSONObject("bizMap").getLongValue("tso_somk_offerbase"));

        // a change bill's record opens the bill
        long bill = Seed.row("tso_changeletterbill", "billno", "CLB-1", "offer", a);
        OfferGenOpRecordService.getInstance().genNewOfferLetterBillOpRecord(Seed.read("tso_changeletterbill", bill));
        JSONObject billRecord = Seed.opRecords(OpDefEnum.FOUND_OFFER_LETTER_CHANGE_FROM.getCode()).get(0);
        // The bill number, the bill id as a string and the bill's form id let the record open the
        // bill.
        assertEquals("CLB-1", billRecord.getString("clicknumber"));
        assertEquals(String.valueOf(bill), billRecord.getString("skipPKId"));
        assertEquals("tso_changeletterbill", billRecord.getString("skipFormId"));
        assertEquals("李经理创建了Java工程师-张三的录用通知书变更申请单。", billRecord.getString("oprtext"));

        // nothing to record: nothing is sent
        OfferSendOpRecordService.getInstance().sendOpRecord(null);
        OfferOpRecordBO empty = new OfferOpRecordBO();
        empty.setOpDefEnum(OpDefEnum.SEND_OFFER_LETTER);
        empty.setDynamicObjectList(Collections.emptyList());
        OfferSendOpRecordService.getInstance().sendOpRecord(empty);
        // The count is still 2: the send call added one message and the bill record one more,
        // while the null and empty calls added none.
        assertEquals(2, Broker.messages(OprecordMQ.QUEUE).size());
    }
}
