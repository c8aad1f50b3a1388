/*
 * Checks ReturnNoteSetHelper's return-note decisions against small endorsement chains. Each test
 * first calls settings to put the single cdm_returnnoteset record into the static in-memory store,
 * optionally adds bos_org records with org, then builds drafts with bean and asserts the helper's
 * boolean result. Calls must run in that order, because settings empties the store and would drop
 * orgs added before it. The boolean after the bean picks the service path (true) or the held-draft
 * path (false).
 */
package kd.tmc.cdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.cdm.util.ReturnNoteBean;
import kd.sdk.tmc.cdm.util.ReturnNoteEndorseBean;
import kd.tmc.cdm.common.enums.EleDraftExistCatEnum;

/**
 * Parties: drawer D, receiver R, signing company S. Chains are written oldest first as
 * "endorser>endorsee", with an optional "type:" prefix (default 10), and handed to the helper
 * newest first, as a held draft lists them.
 */
class ReturnNoteSetHelperTest {

    /**
     * The store is a static map shared by every test, so it is emptied first to keep records from
     * an earlier test out of this one.
     */
    @BeforeEach
    void emptyStore() {
        QueryServiceHelper.clearStore();
    }

    @Test
    void isReturnNoteReadsBillHeaderAndEntryRows() {
        // Arguments run in this order: repeat mode, company exemption, endorser-equals-endorsee
        // exemption, endorsee-is-company exemption.
        settings(false, false, true, false);
        // Rows go in newest first, so read oldest first the chain is R>S then S>X, matching
        // bean("R>S", "S>X").
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(record("businesscode", "10", "endorser", "S", "endorsee", "X"));
        rows.add(record("businesscode", "10", "endorser", "R", "endorsee", "S"));
        // D and R sit in issueticketertext and collectionertext, the same parties bean puts in
        // drawerName and receiverName.
        DynamicObject bill = record("id", 7L, "billno", "ED-7", "issueticketertext", "D",
                "collectionertext", "R", "querydrafttype", "hold", "entryentity", rows);
        assertTrue(ReturnNoteSetHelper.isReturnNote(record("name", "S"), bill));
    }

    @Test
    void isReturnNoteCommonOnServicePath() {
        settings(false, false, false, false);
        // With every setting off, S appearing in the chain is enough for true.
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>S", "S>X"), true));
    }

    @Test
    void pendingSignOffAddsVirtualEndorsementToSigningCompany() {
        settings(true, false, false, false);
        ReturnNoteBean bean = bean("R>T", "T>A", "A>T");
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean, false, EleDraftExistCatEnum.REPLY.getValue()));
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean, false));
    }

    @Test
    void noSettingsRecordIsNeverReturnNote() {
        // No settings record is stored here, so even a draft drawn by S gives false; once the
        // record exists the same draft gives true.
        ReturnNoteBean drawnBySigner = bean();
        drawnBySigner.setDrawerName("S");
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(drawnBySigner, true));
        settings(false, false, false, false);
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(drawnBySigner, true));
    }

    @Test
    void emptyChainIsDecidedByTranTypeThenDrawer() {
        // With no endorsements, tranType 03 gives false off the service path; on it the drawer
        // decides: S gives true, D gives false.
        settings(true, false, false, false);
        ReturnNoteBean bean = bean();
        bean.setDrawerName("S");
        bean.setTranType("03");
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean, false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean, true));
        bean.setDrawerName("D");
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean, true));
    }

    @Test
    void statusExclusionsApplyOutsideServicePathOnly() {
        settings(false, false, false, false);
        // Each row is a ticket status and a note status; the other stays null.
        String[][] statuses = {{"acceptance", null}, {"invoice", null}, {null, "CS01"}, {null, "CS02"}};
        for (String[] status : statuses) {
            ReturnNoteBean bean = bean("R>S", "S>X");
            bean.setTickStatus(status[0]);
            bean.setNoteStatus(status[1]);
            // String.join prints null elements as "null", so a failure reads, for example,
            // acceptance/null.
            assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean, false), String.join("/", status));
            assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean, true), String.join("/", status));
        }
    }

    @Test
    void eachPathFiltersItsOwnEndorsementTypes() {
        settings(false, false, false, false);
        // Each code is tried alone in a one-step chain S>X, so only the type filter decides.
        for (String type : new String[]{"02", "03"}) {
            assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean(type + ":S>X"), false), type);
            assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean(type + ":S>X"), true), type);
        }
        for (String type : new String[]{"acceptance", "invoice"}) {
            assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean(type + ":S>X"), false), type);
            assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean(type + ":S>X"), true), type);
        }
    }

    @Test
    void repeatModeOffReturnsBaseResult() {
        settings(false, false, false, false);
        // Without repeat mode, a return to drawer D is no hit; only S as drawer, receiver or party
        // counts.
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "Y>D"), false));
        ReturnNoteBean bean = bean("R>Y", "Y>Z");
        bean.setDrawerName("S");
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean, false));
        bean = bean("R>Y", "Y>Z");
        bean.setReceiverName("S");
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean, false));
        // S endorsing to itself is a hit until the endorser-equals-endorsee exemption is switched
        // on.
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>S", "S>S"), false));
        settings(false, false, true, false);
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>S", "S>S"), false));
    }

    @Test
    void repeatModeSkipsOnlyANormalFirstTransferInChronologicalOrder() {
        settings(true, false, false, false);
        // R>Y then Y>Z is a normal first transfer and is skipped, but A>D goes to the drawer and
        // still hits.
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "Y>Z"), false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("A>D"), false));
    }

    @Test
    void repeatModeHitsOnKeyPartyRepeatedEndorserOrReturnToDrawer() {
        settings(true, false, false, false);
        // These hit in turn on: the drawer D endorsing, Y endorsing twice, the draft returning to
        // D, D endorsing with no receiver, and S as receiver.
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "D>W"), false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "Y>Z", "Y>W"), false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "Y>D"), false));
        ReturnNoteBean noReceiver = bean("R>Y", "D>W");
        noReceiver.setReceiverName(null);
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(noReceiver, false));
        ReturnNoteBean noHit = bean("S>Y", "Y>Z");
        noHit.setReceiverName("S");
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(noHit, false));
    }

    @Test
    void exemptionRulesExcuseHits() {
        settings(true, false, false, false);
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>R"), false));
        settings(true, false, true, false);
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>R"), false));

        settings(true, false, false, true);
        // W has fisbankroll set and V has neither flag, so the endorsee-is-company exemption
        // excuses D>W but not D>V.
        org("W", true, false);
        org("V", false, false);
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "D>W"), false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "D>V"), false));

        // Y has only fisaccounting set and D only fisbankroll, so the company exemption excuses
        // Y's repeated endorsement but not D>W.
        settings(true, true, false, false);
        org("Y", false, true);
        org("D", true, false);
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "Y>Z", "Y>W"), false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("R>Y", "D>W"), false));
    }

    @Test
    void receiverPassingToSignerOrAfterInternalEndorsementIsNotAHit() {
        settings(true, false, true, false);
        // With the endorser-equals-endorsee exemption on, R passing to S or after R>R is no hit,
        // but R>Z is.
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("A>R", "R>S"), false));
        assertFalse(ReturnNoteSetHelper.isReturnNoteCommon(bean("A>R", "R>R", "R>Z"), false));
        assertTrue(ReturnNoteSetHelper.isReturnNoteCommon(bean("A>R", "R>Z"), false));
    }

    @Test
    void failureInsideComesOutAsKDBizException() {
        settings(false, false, false, false);
        // Any failure inside, such as a null company, is expected to surface as KDBizException.
        ReturnNoteBean noCompany = bean("R>S");
        noCompany.setCompany(null);
        assertThrows(KDBizException.class, () -> ReturnNoteSetHelper.isReturnNoteCommon(noCompany, true));
    }

    /**
     * Empties the store, then puts in the one settings record.
     */
    private static void settings(boolean repeat, boolean excepCompany, boolean excepEndorserEqEndorsee,
                                 boolean excepEndorseeIsCompany) {
        // Clearing first keeps exactly one settings record and drops any earlier org records.
        QueryServiceHelper.clearStore();
        QueryServiceHelper.store("cdm_returnnoteset", record("id", 1L, "isrepeatreturn", repeat,
                "excepcompany", excepCompany, "excependorsereqendor", excepEndorserEqEndorsee,
                "excependoriscop", excepEndorseeIsCompany));
    }

    private static void org(String name, boolean bankroll, boolean accounting) {
        // The id comes from the name's hashCode, so the same name always gets the same id.
        QueryServiceHelper.store("bos_org", record("id", (long) name.hashCode(), "name", name,
                "fisbankroll", bankroll, "fisaccounting", accounting));
    }

    /**
     * Reads alternating name and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject record(Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /**
     * Each step reads "type:endorser>endorsee": "02:S>X" gives 02, S, X, and "R>S" gives type 10;
     * add(0, …) reverses the order, so bean("R>S", "S>X") holds [S>X, R>S].
     */
    private static ReturnNoteBean bean(String... chain) {
        List<ReturnNoteEndorseBean> newestFirst = new ArrayList<>();
        for (String step : chain) {
            String[] typed = step.split(":");
            String[] parties = typed[typed.length - 1].split(">");
            ReturnNoteEndorseBean endorsement = new ReturnNoteEndorseBean();
            endorsement.setEndorseType(typed.length > 1 ? typed[0] : "10");
            endorsement.setEndorser(parties[0]);
            endorsement.setEndorsee(parties[1]);
            newestFirst.add(0, endorsement);
        }
        ReturnNoteBean bean = new ReturnNoteBean();
        // Every bean uses signing company S, drawer D and receiver R, which tests override where
        // needed.
        bean.setCompany(record("name", "S"));
        bean.setDrawerName("D");
        bean.setReceiverName("R");
        bean.setEndorseEntry(newestFirst);
        return bean;
    }
}
