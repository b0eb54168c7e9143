/*
 * Checks how OfferParamConfigService reads the offer configuration JSON that Seed.config stores in
 * tsrbd_businessconfigdata. The stored text is read again on each call, so rewriting the row
 * changes the next answer. Numeric settings are parsed from their strings, text settings come back
 * as they are, and flags are read as the tests show.
 */
package kd.tsc.tso.business.domain;

import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J24ParametersTest {

    private final OfferParamConfigService service = OfferParamConfigService.getInstance();
    /**
     * Id of the configuration row, so a test can rewrite its data.
     */
    private long config;

    @BeforeEach
    void seed() {
        Seed.boot();
        config = Seed.config(
                "{\"salarydettype\":\"1\",\"sendtype\":\"2\",\"logintype\":\"3\",\"lastsendday\":\"5\",\"letteraudit\":\"1\","
                        + "\"validday\":\"7\",\"lastreplayday\":\"3\",\"lettervalidswitch\":\"1\",\"noreplayouttime\":\"true\","
                        + "\"outvalidtime\":\"TRUE\",\"refuseoffer\":\"false\"}");
        // A row with a different configuration number and its own validday; the reads below still
        // return 7, so only the offer configuration is used.
        Seed.row("tsrbd_businessconfigdata", "number", "tsrbd_otherconfig", "data", "{\"validday\":\"99\"}");
    }

    @Test
    void readsEachSettingOfTheOfferConfiguration() {
        assertEquals("1", service.getSalaryDetType());
        assertEquals("2", service.getOfferLetterSendType());
        assertEquals("3", service.getLoginType());
        // Numeric settings come back as integers parsed from their string values.
        assertEquals(5, service.getLastSendTimeConfig());
        assertEquals(1, service.getOfferLetterApprovalConfig());
        assertEquals(7, service.getValidTimeConfig());
        assertEquals(3, service.getLastReplyTimeConfig());
        // lettervalidswitch stored as the text 1 reads true.
        assertTrue(service.getOfferLetterCanTurnValidConfig());
        // getInvalidConfig accepts true in any letter case and gives false for false.
        assertTrue(service.getInvalidConfig("noreplayouttime"));
        assertTrue(service.getInvalidConfig("outvalidtime"));
        assertFalse(service.getInvalidConfig("refuseoffer"));
    }

    @Test
    void missingKeysGiveTheirDefaultsAndChangesAreReadAtOnce() {
        // Replaces the whole data JSON of the same row, so keys left out of the new text are gone
        // rather than kept.
        Seed.row("tsrbd_businessconfigdata", "id", config, "data", "{\"lettervalidswitch\":\"true\",\"validday\":\"10\"}");
        assertEquals(10, service.getValidTimeConfig());
        // Missing text settings read as null.
        assertNull(service.getSalaryDetType());
        assertNull(service.getLoginType());
        // lettervalidswitch given as true reads false, so only 1 turns it on.
        assertFalse(service.getOfferLetterCanTurnValidConfig());
        assertFalse(service.getInvalidConfig("noreplayouttime"));
        // A missing numeric setting gets no default: parsing it throws NumberFormatException.
        assertThrows(NumberFormatException.class, service::getLastSendTimeConfig);
    }

    @Test
    void aFreshStartShipsTheOfferConfigurationThatTheLetterTasksRead() {
        Seed.boot();
        // After booting again without Seed.config, the configuration that boot provides gives a
        // last send day of 7 and outvalidtime on, and the three letter tasks run against it
        // without throwing.
        assertEquals(7, service.getLastSendTimeConfig());
        assertTrue(service.getInvalidConfig("outvalidtime"));
        for (String task : new String[]{"OfferRejectAfterExpirationTask", "OfferNoReplyAfterExpirationTask",
                "OfferLatestReplyDateExceededTask"}) {
            // The task name is passed as the assertion message, so a failure names the task.
            assertDoesNotThrow(() -> TaskSeed.run(task), task);
        }
    }
}
