import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.cdm.util.ReturnNoteBean;
import kd.sdk.tmc.cdm.util.ReturnNoteEndorseBean;
import kd.tmc.cdm.common.enums.EleDraftExistCatEnum;
import kd.tmc.cdm.common.helper.ReturnNoteSetHelper;

/**
 * Does a caller's part: fills the host stand-in's store, then runs each of the helper's three
 * calls and prints the decision it returns.
 */
public class ReturnNoteExample {

    public static void main(String[] args) {
        QueryServiceHelper.store("cdm_returnnoteset", record("id", 1L, "isrepeatreturn", true,
                "excepcompany", true, "excependorsereqendor", true, "excependoriscop", false));
        QueryServiceHelper.store("bos_org", record("id", 11L, "name", "Signing Co",
                "fisbankroll", true, "fisaccounting", false));
        QueryServiceHelper.store("bos_org", record("id", 12L, "name", "Branch Co",
                "fisbankroll", false, "fisaccounting", true));
        DynamicObject company = record("name", "Signing Co");

        // 1. A bill whose entryentity rows stand newest first: Receiver Co -> Trader Co -> Signing Co.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(record("businesscode", "10", "endorser", "Trader Co", "endorsee", "Signing Co"));
        rows.add(record("businesscode", "10", "endorser", "Receiver Co", "endorsee", "Trader Co"));
        DynamicObject bill = record("id", 100L, "billno", "ED-100", "issueticketertext", "Drawer Co",
                "collectionertext", "Receiver Co", "ticketstatus", "endorsed", "notestatus", "CS04",
                "trantype", "10", "querydrafttype", "hold", "entryentity", rows);
        System.out.println("isReturnNote(company, bill): " + ReturnNoteSetHelper.isReturnNote(company, bill));

        // 2. The signing company endorsed this draft once before, to an internal branch.
        ReturnNoteBean held = bean(company, endorse("Branch Co", "Trader Co"), endorse("Signing Co", "Branch Co"),
                endorse("Receiver Co", "Signing Co"));
        System.out.println("isReturnNoteCommon(bean, true): " + ReturnNoteSetHelper.isReturnNoteCommon(held, true));

        // 3. Trader Co, which endorsed this draft once already, now offers it to the signing company.
        ReturnNoteBean pending = bean(company, endorse("Agent Co", "Trader Co"), endorse("Trader Co", "Agent Co"),
                endorse("Receiver Co", "Trader Co"));
        System.out.println("isReturnNoteCommon(bean, false, reply): " + ReturnNoteSetHelper.isReturnNoteCommon(
                pending, false, EleDraftExistCatEnum.REPLY.getValue()));
    }

    private static DynamicObject record(Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /**
     * The endorsements are given newest first, as a held draft lists them.
     */
    private static ReturnNoteBean bean(DynamicObject company, ReturnNoteEndorseBean... endorsements) {
        ReturnNoteBean bean = new ReturnNoteBean();
        bean.setCompany(company);
        bean.setDrawerName("Drawer Co");
        bean.setReceiverName("Receiver Co");
        bean.setEndorseEntry(new ArrayList<>(Arrays.asList(endorsements)));
        return bean;
    }

    private static ReturnNoteEndorseBean endorse(String endorser, String endorsee) {
        ReturnNoteEndorseBean endorsement = new ReturnNoteEndorseBean();
        endorsement.setEndorseType("10");
        endorsement.setEndorser(endorser);
        endorsement.setEndorsee(endorsee);
        return endorsement;
    }
}
