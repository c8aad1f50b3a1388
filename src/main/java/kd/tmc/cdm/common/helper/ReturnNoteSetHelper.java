/*
 * Decides whether an electronic draft counts as a return note for a signing company, meaning the
 * company is the drawer or receiver or has already appeared in the draft's endorsement chain,
 * subject to exemption switches read from the cdm_returnnoteset record. Callers either pass a bill
 * object to isReturnNote, which copies its fields into a ReturnNoteBean, or pass a bean directly
 * to isReturnNoteCommon. The decision runs in three phases that share one ReturnNoteContext:
 * prepareContext loads the settings and builds a filtered, reversed endorsement list, quickCheck
 * may settle the answer early, and queryOrgProperties batch-loads org flags that unifiedCheck uses
 * for exemptions. Any failure is logged and rethrown as KDBizException.
 */
package kd.tmc.cdm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.cdm.util.ReturnNoteBean;
import kd.sdk.tmc.cdm.util.ReturnNoteEndorseBean;
import kd.tmc.cdm.common.enums.EleDraftBillStatusEnum;
import kd.tmc.cdm.common.enums.EleDraftExistCatEnum;
import kd.tmc.cdm.common.enums.EleDraftNoteStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Holds no state apart from the logger; all per-call state lives in a fresh ReturnNoteContext, so
 * concurrent calls share nothing.
 */
public class ReturnNoteSetHelper {

    private static final Log logger = LogFactory.getLog(ReturnNoteSetHelper.class);
    /**
     * Endorsement type codes removed from the chain when isFromService is false; quickCheck also
     * compares the same two codes against tranType.
     */
    private static final String[] NON_FROM_SERVICE_TYPES = new String[]{"02", "03"};
    /**
     * Endorsement type codes removed from the chain instead when isFromService is true.
     */
    private static final String[] FROM_SERVICE_TYPES = new String[]{"acceptance", "invoice"};

    /**
     * Maps the bill header fields and each entryentity row (businesscode, endorser, endorsee) into
     * a ReturnNoteBean; an empty entry collection yields an empty endorse list, which then takes
     * the empty-chain branch of quickCheck.
     */
    public static boolean isReturnNote(DynamicObject company, DynamicObject electronicBill) {
        long eleDraftId = electronicBill.getLong("id");
        DynamicObjectCollection entryEntity = electronicBill.getDynamicObjectCollection("entryentity");
        logger.info("ReturnNoteSetHelper entryEntity.size:"+ entryEntity.size() + " id is " + eleDraftId + " billno is:" + electronicBill.getString("billno"));
        ReturnNoteBean returnNoteBean = new ReturnNoteBean();
        returnNoteBean.setCompany(company);
        returnNoteBean.setDrawerName(electronicBill.getString("issueticketertext"));
        returnNoteBean.setReceiverName(electronicBill.getString("collectionertext"));
        returnNoteBean.setTickStatus(electronicBill.getString("ticketstatus"));
        returnNoteBean.setNoteStatus(electronicBill.getString("notestatus"));
        returnNoteBean.setTranType(electronicBill.getString("trantype"));
        List<ReturnNoteEndorseBean> endorseEntry = new ArrayList<>(16);
        if (EmptyUtil.isNoEmpty(entryEntity)) {
            for (DynamicObject endorseInfo : entryEntity) {
                ReturnNoteEndorseBean bean = new ReturnNoteEndorseBean();
                bean.setEndorseType(endorseInfo.getString("businesscode"));
                bean.setEndorser(endorseInfo.getString("endorser"));
                bean.setEndorsee(endorseInfo.getString("endorsee"));
                endorseEntry.add(bean);
            }
        }
        returnNoteBean.setEndorseEntry(endorseEntry);
        String queryDraftType = electronicBill.getString("querydrafttype");
        // The bill path is never from-service, so both the NON_FROM_SERVICE_TYPES filter and the
        // bill-status exclusions in quickCheck apply.
        return isReturnNoteCommon(returnNoteBean, false, queryDraftType);
    }

    public static boolean isReturnNoteCommon(ReturnNoteBean returnNoteBean, boolean isFromService) {
        // Defaults queryDraftType to the HOLD value; the virtual endorsement in prepareContext is
        // appended only when the type equals the REPLY value, ignoring case.
        return isReturnNoteCommon(returnNoteBean, isFromService, EleDraftExistCatEnum.HOLD.getValue());
    }

    /**
     * The phases must run in this order: quickCheck reads returnResult and the filtered list set
     * by prepareContext, and unifiedCheck reads the org map that queryOrgProperties fills.
     */
    public static boolean isReturnNoteCommon(ReturnNoteBean returnNoteBean, boolean isFromService, String queryDraftType) {
        try {
            logger.info("isReturnNote==ReturnNoteBean:{}", returnNoteBean.toString());

            // ========== Phase 1: 上下文准备 ==========
            ReturnNoteContext ctx = prepareContext(returnNoteBean, isFromService, queryDraftType);

            // ========== 快速判定 ==========
            Boolean quickResult = quickCheck(ctx);
            // A non-null result ends the call before any bos_org query is made; null means the
            // full check is needed.
            if (quickResult != null) {
                logger.info("isReturnNoteCommon: quickCheck early-return={}", quickResult);
                return quickResult;
            }

            // ========== Phase 2: 批量查询 ==========
            queryOrgProperties(ctx);

            // ========== Phase 3: 统一判定 ==========
            boolean result = unifiedCheck(ctx);
            logger.info("isReturnNoteCommon: unifiedCheck final-result={}", result);
            return result;

        } catch (Exception e) {
            logger.error("ReturnNoteSetHelper.isReturnNote has exception:", e);
            // Every exception, including a KDBizException raised inside, is replaced by a new
            // KDBizException that carries only the message; the stack trace survives only in the
            // error log.
            throw new KDBizException(e.getMessage());
        }
    }

    // ==================== Phase 1: 上下文准备 ====================

    private static ReturnNoteContext prepareContext(ReturnNoteBean returnNoteBean, boolean isFromService, String queryDraftType) {
        // Fills the context in place. When no settings record exists it sets returnResult to false
        // and returns early, leaving the names, switches and endorseList unset, so quickCheck must
        // test returnResult before anything else.
        ReturnNoteContext ctx = new ReturnNoteContext();
        ctx.returnNoteBean = returnNoteBean;
        ctx.isFromService = isFromService;
        ctx.queryDraftType = queryDraftType;

        // 1. 加载回头票设置
        QFilter filter = QFilter.of("1 = 1");
        // The always-true filter selects whatever single settings record exists, read through the
        // cache.
        ctx.returnnoteset = BusinessDataServiceHelper.loadSingleFromCache("cdm_returnnoteset",
                "id,isrepeatreturn,excepcompany,excependorsereqendor,excependoriscop,",
                filter.toArray());
        if (EmptyUtil.isEmpty(ctx.returnnoteset)) {
            logger.info("isReturnNoteCommon: returnnoteset is empty, return false");
            ctx.returnResult = Boolean.FALSE;
            return ctx;
        }

        // 2. 提取基础字段
        ctx.signCompanyName = returnNoteBean.getCompany().getString("name");
        ctx.issueTicketName = returnNoteBean.getDrawerName();
        ctx.collectionName = returnNoteBean.getReceiverName();
        ctx.tickStatus = returnNoteBean.getTickStatus();
        ctx.noteStatus = returnNoteBean.getNoteStatus();
        ctx.tranType = returnNoteBean.getTranType();

        // 3. 提取设置开关
        ctx.isRepeatReturn = ctx.returnnoteset.getBoolean("isrepeatreturn");
        ctx.isExcepEndorserEqendor = ctx.returnnoteset.getBoolean("excependorsereqendor");
        ctx.isExcependoriscop = ctx.returnnoteset.getBoolean("excependoriscop");
        ctx.isExcepcompany = ctx.returnnoteset.getBoolean("excepcompany");

        // 4. 过滤并反转背书链
        List<String> typesToFilterList = Arrays.asList(isFromService ? FROM_SERVICE_TYPES : NON_FROM_SERVICE_TYPES);
        List<ReturnNoteEndorseBean> entryEntity = returnNoteBean.getEndorseEntry();
        if (EmptyUtil.isNoEmpty(entryEntity)) {
            ctx.endorseList = entryEntity.stream()
                    .filter(e -> !typesToFilterList.contains(e.getEndorseType()))
                    .collect(Collectors.toList());
            // After reversal, index 0 holds the last element of the input list; unifiedCheck
            // treats index 0 as the first endorsement, and the virtual entry below is appended
            // after the final one.
            Collections.reverse(ctx.endorseList);
        } else {
            ctx.endorseList = Collections.emptyList();
        }
        // Computed before the virtual entry is added, so a chain emptied by filtering stays empty
        // and never receives a virtual entry.
        ctx.isEmptyAfterFilter = ctx.endorseList.isEmpty();

        // 5. 待承兑时补一笔虚拟背书：末笔被背书人 -> 签收方
        boolean isPendingAcceptance = EleDraftExistCatEnum.REPLY.getValue().equalsIgnoreCase(ctx.queryDraftType);
        // Appends a synthetic step from the final endorsee to the signing company, so the chain is
        // checked as though the signing company were the next endorsee. Example: the reversed list
        // [A->B, B->C] becomes [A->B, B->C, C->S], where S is the signing company name.
        if (!ctx.isEmptyAfterFilter && isPendingAcceptance) {
            String lastEndorsee = ctx.endorseList.get(ctx.endorseList.size() - 1).getEndorsee();
            ReturnNoteEndorseBean virtualEntry = new ReturnNoteEndorseBean();
            virtualEntry.setEndorser(lastEndorsee);
            virtualEntry.setEndorsee(ctx.signCompanyName);
            virtualEntry.setEndorseType("10");
            ctx.endorseList.add(virtualEntry);
            logger.info("prepareContext: virtual endorse appended for pending-acceptance: {} -> {}", lastEndorsee, ctx.signCompanyName);
        }

        logger.info("prepareContext: signCompanyName={}, issueTicketName={}, collectionName={}, "
                        + "queryDraftType={}, isRepeatReturn={}, isExcepEndorserEqendor={}, "
                        + "isExcependoriscop={}, isExcepcompany={}, endorseList.size={}, isEmptyAfterFilter={}",
                ctx.signCompanyName, ctx.issueTicketName, ctx.collectionName,
                ctx.queryDraftType, ctx.isRepeatReturn, ctx.isExcepEndorserEqendor,
                ctx.isExcependoriscop, ctx.isExcepcompany,
                ctx.endorseList.size(), ctx.isEmptyAfterFilter);

        return ctx;
    }

    // ==================== 快速判定 ====================

    private static Boolean quickCheck(ReturnNoteContext ctx) {
        // 上下文准备阶段已得出结果
        if (ctx.returnResult != null) {
            return ctx.returnResult;
        }

        // 过滤后无背书（空背书）
        if (ctx.isEmptyAfterFilter) {
            // With nothing left in the chain, the answer depends only on header fields: outside
            // the service path a tranType of 02 or 03 is never a return note; otherwise it is one
            // exactly when the signing company is the drawer.
            if (!ctx.isFromService
                    && EmptyUtil.isNoEmpty(ctx.tranType)
                    && ("02".equals(ctx.tranType) || "03".equals(ctx.tranType))) {
                logger.info("quickCheck: empty-back + eticket prompt-acceptance/invoice -> not return-note");
                return Boolean.FALSE;
            }
            if (ctx.signCompanyName.equals(ctx.issueTicketName)) {
                logger.info("quickCheck: empty-back + signCompany==issueTicket -> return-note");
                return Boolean.TRUE;
            } else {
                logger.info("quickCheck: empty-back + signCompany!=issueTicket -> not return-note");
                return Boolean.FALSE;
            }
        }

        // 非from-service + 特定票据/票据状态 -> 直接 false
        if (!ctx.isFromService) {
            // Outside the service path, the acceptance and invoice ticket statuses and the note
            // statuses CS01 and CS02 rule out a return note before any endorsement is examined.
            if (EleDraftBillStatusEnum.ACCEPTANCE.getValue().equals(ctx.tickStatus)
                    || EleDraftBillStatusEnum.INVOICE.getValue().equals(ctx.tickStatus)
                    || EleDraftNoteStatusEnum.CS01.getValue().equals(ctx.noteStatus)
                    || EleDraftNoteStatusEnum.CS02.getValue().equals(ctx.noteStatus)) {
                logger.info("quickCheck: bill-status excluded -> not return-note");
                return Boolean.FALSE;
            }
        }

        // Null signals that no early decision was made; the Boolean return type lets false and
        // undecided be told apart.
        return null;
    }

    // ==================== Phase 2: 批量查询组织属性 ====================

    private static void queryOrgProperties(ReturnNoteContext ctx) {
        // Collects every non-empty endorser and endorsee name, including the virtual entry's, and
        // queries bos_org once with an in filter rather than once per name.
        if (EmptyUtil.isEmpty(ctx.endorseList)) {
            ctx.orgNameAndDyMap = Collections.emptyMap();
            return;
        }
        // 收集所有 endorser + endorsee，排除空值，准备批量查询
        Set<String> allNames = new HashSet<>(ctx.endorseList.size() * 2);
        for (ReturnNoteEndorseBean entry : ctx.endorseList) {
            if (EmptyUtil.isNoEmpty(entry.getEndorser())) {
                allNames.add(entry.getEndorser());
            }
            if (EmptyUtil.isNoEmpty(entry.getEndorsee())) {
                allNames.add(entry.getEndorsee());
            }
        }
        if (!allNames.isEmpty()) {
            QFilter qFilter = new QFilter("name", "in", allNames.toArray(new String[0]));
            DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org"
                    , "id,name,fisbankroll,fisaccounting"
                    , new QFilter[]{qFilter});
            // Grouped by name because several orgs may share a name, and isInternalOrg reads only
            // the first org in each group; names with no matching org get no key.
            ctx.orgNameAndDyMap = orgs.stream().collect(Collectors.groupingBy(e -> e.getString("name")));
        } else {
            ctx.orgNameAndDyMap = Collections.emptyMap();
        }
    }

    // ==================== Phase 3: 统一判定 ====================

    /**
     * 统一判定
     * <p>
     * 基础判定 + 逐节点检测 + 豁免级联，无未豁免命中时回退基础判定结果
     */
    private static boolean unifiedCheck(ReturnNoteContext ctx) {
        // 基础判定：签收方为出票人或收票人，或曾作为背书人出现
        boolean baseResult = ctx.signCompanyName.equals(ctx.issueTicketName)
                || ctx.signCompanyName.equals(ctx.collectionName)
                || isSamePreHolder(ctx);
        // The base result is true when the signing company is the drawer, the receiver, or an
        // endorser according to isSamePreHolder. It is also the fallback when the node scan finds
        // no unexempted hit.
        logger.info("unifiedCheck: B1 quick-result={}, signCompanyName={}", baseResult, ctx.signCompanyName);

        // 非重复退票模式：直接返回基础判定结果
        if (!ctx.isRepeatReturn) {
            logger.info("unifiedCheck: isRepeatReturn=false -> return B1 result={}", baseResult);
            return baseResult;
        }

        // === 重复退票模式：逐节点遍历背书节点 + 豁免规则级联 ===

        // 预构建 keyParties 集合（issueTicket + collection + signCompany）
        Set<String> keyParties = new HashSet<>(4);
        // keyParties skips empty names, so an empty drawer or receiver can never be matched;
        // endorsers reaching Type A are already non-empty because of the check inside the loop.
        if (EmptyUtil.isNoEmpty(ctx.issueTicketName)) {
            keyParties.add(ctx.issueTicketName);
        }
        if (EmptyUtil.isNoEmpty(ctx.collectionName)) {
            keyParties.add(ctx.collectionName);
        }
        if (EmptyUtil.isNoEmpty(ctx.signCompanyName)) {
            keyParties.add(ctx.signCompanyName);
        }

        // 遍历背书节点
        Set<String> appearedEndorsers = new HashSet<>();
        // appearedEndorsers grows as the loop advances, so Type B flags an endorser who already
        // endorsed at an earlier index. Trace: with list [A->B, A->C], index 0 is a normal first
        // transfer and records A; at index 1 the endorser A has already been seen, so it matches
        // and returns true unless exempt.
        int size = ctx.endorseList.size();
        for (int i = 0; i < size; i++) {
            ReturnNoteEndorseBean entry = ctx.endorseList.get(i);
            String endorser = entry.getEndorser();
            String endorsee = entry.getEndorsee();

            // Entries without an endorser are skipped and not recorded, so they never feed Type B.
            if (EmptyUtil.isEmpty(endorser)) {
                continue;
            }

            // === 首笔背书：背书人与被背书人不同且被背书人不是出票人时，视为正常首次转让，跳过 ===
            if (i == 0 && EmptyUtil.isNoEmpty(endorsee)
                    && !endorser.equals(endorsee)
                    && !endorsee.equals(ctx.issueTicketName)) {
                // Index 0 bypasses all match types only when it moves the draft to a different
                // party that is not the drawer; an index-0 entry such as R->R, or A->D where D is
                // the drawer, goes on to the match checks.
                logger.info("unifiedCheck: i=0 first-endorse endorser={} != endorsee={}, skip as normal first-transfer", endorser, endorsee);
                appearedEndorsers.add(endorser);
                continue;
            }

            // Type A：背书人为关键方（出票人/收票人/签收方）
            boolean matchTypeA = keyParties.contains(endorser);

            // Type B：背书人曾在前面节点中作为背书人出现
            boolean matchTypeB = appearedEndorsers.contains(endorser);

            // Type C：被背书人为出票人或收票人
            boolean matchTypeC = EmptyUtil.isNoEmpty(endorsee)
                    && (endorsee.equals(ctx.issueTicketName)
                    || endorsee.equals(ctx.collectionName));

            // Any of the three types counts as a hit; a hit is final only if isExempt and the
            // receiver rules below both decline to excuse it.
            boolean isMatch = matchTypeA || matchTypeB || matchTypeC;

            logger.info("unifiedCheck: i={}, endorser={}, endorsee={}, matchTypeA={}, "
                            + "matchTypeB={}, matchTypeC={}, isMatch={}",
                    i, endorser, endorsee, matchTypeA, matchTypeB, matchTypeC, isMatch);

            if (isMatch) {
                // 豁免规则级联
                boolean exempt = isExempt(ctx, endorser, endorsee);
                // An exempted hit still records its endorser at the end of the iteration, so a
                // later entry by the same party can match Type B.
                if (exempt) {
                    logger.info("unifiedCheck: i={} hit but exempted", i);
                    // 豁免后继续遍历
                } else {
                    // === 收票方豁免：collection在endorser位置 ===
                    if (endorser.equals(ctx.collectionName)) {
                        // 收票方→签收方转让：视为正常首次转让，跳过
                        if (ctx.signCompanyName.equals(endorsee)) {
                            // The receiver passing the draft straight to the signing company is
                            // treated as a normal transfer, not a hit.
                            logger.info("unifiedCheck: i={} collection->signCompany normal first-transfer, skip", i);
                            appearedEndorsers.add(endorser);
                            continue;
                        }
                        // 收票方连续内部转让（前手也是收票方→收票方）：正常流出，跳过
                        boolean skipNormalOutFlow = false;
                        // Walks back from the previous index while each entry goes from receiver
                        // to receiver; one such entry directly before is enough. Example: at index
                        // 2, R->Z preceded by [R->R, R->R] is skipped, while R->R at index 0 has
                        // nothing before it and is returned as a hit unless exempt.
                        for (int k = i - 1; k >= 0; k--) {
                            ReturnNoteEndorseBean prevEntry = ctx.endorseList.get(k);
                            if (ctx.collectionName.equals(prevEntry.getEndorser())
                                    && ctx.collectionName.equals(prevEntry.getEndorsee())) {
                                skipNormalOutFlow = true;
                            } else {
                                break;
                            }
                        }
                        if (skipNormalOutFlow) {
                            logger.info("unifiedCheck: i={} collection preceding consecutive internal-endorse, normal outflow skip", i);
                            appearedEndorsers.add(endorser);
                            continue;
                        }
                    }
                    logger.info("unifiedCheck: i={} hit, no exemption -> return-note", i);
                    // The first unexempted hit ends the scan with true, regardless of the base
                    // result.
                    return true;
                }
            }
            // Non-matching entries also record their endorser, which feeds Type B for later
            // entries.
            appearedEndorsers.add(endorser);
        }

        // 遍历完成无命中，回退基础判定结果
        logger.info("unifiedCheck: traverse done, no unexempted hit -> fallback to B1 result={}", baseResult);
        // Without an unexempted hit the base result stands, so repeat mode can still return true
        // when the signing company is the drawer, the receiver or an earlier endorser.
        return baseResult;
    }

    /**
     * Scans the whole filtered list, including the virtual entry, for an entry whose endorser is
     * the signing company; when the isExcepEndorserEqendor switch is on, self-endorsements such as
     * S->S do not count.
     */
    private static boolean isSamePreHolder(ReturnNoteContext ctx) {
        for (ReturnNoteEndorseBean entry : ctx.endorseList) {
            String endorser = entry.getEndorser();
            if (EmptyUtil.isEmpty(endorser)) {
                continue;
            }
            // isExcepEndorserEqendor=true 时，跳过 endorser == endorsee 的背书
            if (ctx.isExcepEndorserEqendor) {
                String endorsee = entry.getEndorsee();
                if (endorser.equals(endorsee)) {
                    continue;
                }
            }
            if (endorser.equals(ctx.signCompanyName)) {
                return true;
            }
        }
        return false;
    }

    // ==================== 豁免规则级联 ====================

    /**
     * 豁免规则级联
     * <p>
     * 3条规则逐条判定，任一命中即返回true
     */
    private static boolean isExempt(ReturnNoteContext ctx, String endorser, String endorsee) {
        // 豁免规则1：isExcepEndorserEqendor=true 且 endorser == endorsee
        if (ctx.isExcepEndorserEqendor && EmptyUtil.isNoEmpty(endorser) && endorser.equals(endorsee)) {
            // Rule 1 mirrors the self-endorsement switch: when it is on, an entry whose endorser
            // and endorsee share a name is never a final hit.
            logger.info("isExempt: exempt1 triggered (internal-endorse): {} -> {}", endorser, endorsee);
            return true;
        }

        // 豁免规则2：isExcependoriscop=true 且 endorsee is internal org（只判 endorsee，不判 endorser）
        if (ctx.isExcependoriscop && EmptyUtil.isNoEmpty(endorsee)
                && isInternalOrg(endorsee, ctx.orgNameAndDyMap)) {
            // Rule 2 relies on orgNameAndDyMap, so an endorsee name absent from bos_org is never
            // exempt under this rule.
            logger.info("isExempt: exempt2 triggered (endorsee={} is internal org)", endorsee);
            return true;
        }

        // 豁免规则3：isExcepcompany=true 且 endorser != issueTicket && endorser != collection && endorser is internal org
        if (ctx.isExcepcompany && EmptyUtil.isNoEmpty(endorser)
                && !endorser.equals(ctx.issueTicketName)
                && !endorser.equals(ctx.collectionName)
                && isInternalOrg(endorser, ctx.orgNameAndDyMap)) {
            // Rule 3 leaves the drawer and receiver unexempted even when they are internal orgs; a
            // receiver R flagged fisaccounting still counts as a hit under this rule.
            logger.info("isExempt: exempt3 triggered (endorser={} is internal org)", endorser);
            return true;
        }

        // Rules are tried in order and the first that applies wins; the order affects only which
        // rule is logged, not the result.
        return false;
    }

    /**
     * 判断组织是否是内部机构(资金组织或核算组织)
     * @param orgName 组织名称
     * @param orgNameAndDyMap 组织名称与组织动态对象的映射
     * @return 是否内部机构
     */
    private static boolean isInternalOrg(String orgName, Map<String, List<DynamicObject>> orgNameAndDyMap) {
        // Returns false for an empty name or map, so an org counts as internal only when bos_org
        // has a row with that exact name.
        if (EmptyUtil.isEmpty(orgName) || EmptyUtil.isEmpty(orgNameAndDyMap)) {
            return false;
        }
        List<DynamicObject> orgList = orgNameAndDyMap.get(orgName);
        if (EmptyUtil.isEmpty(orgList)) {
            return false;
        }
        DynamicObject org = orgList.get(0);
        boolean isBankroll = org.getBoolean("fisbankroll");
        boolean isAccounting = org.getBoolean("fisaccounting");
        logger.info("isInternalOrg: orgName={}, isBankroll={}, isAccounting={}", orgName, isBankroll, isAccounting);
        // Either the fund flag or the accounting flag is enough for the org to count as internal.
        return isBankroll || isAccounting;
    }

    // ==================== 内部数据类 ====================

    private static class ReturnNoteContext {
        ReturnNoteBean returnNoteBean;
        boolean isFromService;
        String queryDraftType;
        /**
         * Null only when no settings record exists; the four switches below then stay false.
         */
        DynamicObject returnnoteset;
        boolean isRepeatReturn;
        boolean isExcepEndorserEqendor;
        boolean isExcependoriscop;
        boolean isExcepcompany;
        String signCompanyName;
        String issueTicketName;
        String collectionName;
        String tickStatus;
        String noteStatus;
        String tranType;
        /**
         * Filtered, reversed and possibly extended with the virtual entry; it is an immutable
         * empty list when the input had no entries.
         */
        List<ReturnNoteEndorseBean> endorseList;
        boolean isEmptyAfterFilter;
        /**
         * Keyed by org name; empty when the chain holds no non-empty names.
         */
        Map<String, List<DynamicObject>> orgNameAndDyMap;
        /**
         * Set only by prepareContext to force an early answer; null otherwise.
         */
        Boolean returnResult;
    }
}
