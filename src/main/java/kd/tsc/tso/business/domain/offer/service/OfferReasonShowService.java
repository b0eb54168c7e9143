/*
 * Decides which reason fields of an offer to display: getShowReason picks at most one reason by
 * priority and returns it alongside every other key from getAllReasons.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.curator.shaded.com.google.common.collect.Lists;

public class OfferReasonShowService {

    public static Pair<List<String>, List<String>> getShowReason(DynamicObject offerInfo) {
        return getShowReason(offerInfo, false);
    }

    /**
     * @param offerInfo offerInfo
     * @param isList    isList
     * @return <reasons to show, remaining reasons>
     */
    public static Pair<List<String>, List<String>> getShowReason(DynamicObject offerInfo, boolean isList) {
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");
        List<String> showReasonList = Lists.newArrayListWithCapacity(8);
        // Priority is breakupreasontext, then launchinderrdesc, then the offer letter;
        // offerabandondesc is checked only when there is no letter, so a letter with an empty
        // lastreasonsign yields an empty show list.
        if (HRStringUtils.isNotEmpty(offerInfo.getString("breakupreasontext"))) {
            showReasonList.add("breakupreasontext");
        } else if (HRStringUtils.isNotEmpty(offerInfo.getString("launchinderrdesc"))) {
            showReasonList.add("launchinderrdesc");
        } else if (letter != null) {
            if (HRStringUtils.isNotEmpty(letter.getString("lastreasonsign"))) {
                // Unlike the other branches, this adds the value stored in lastreasonsign rather
                // than a fixed key name.
                showReasonList.add(letter.getString("lastreasonsign"));
            }
        } else if (HRStringUtils.isNotEmpty(offerInfo.getString("offerabandondesc"))) {
            showReasonList.add("offerabandondesc");
        }
        // getAllReasons builds a fresh list on each call, so removeAll here does not alter later
        // results; for example, with breakupreasontext set, the remaining list holds the other
        // seven keys.
        List<String> allReasons = getAllReasons();
        allReasons.removeAll(showReasonList);
        return Pair.of(showReasonList, allReasons);
    }

    public static List<String> getAllReasons() {
        List<String> allReasons = new ArrayList<>();
        allReasons.add("changevaliddesc");
        allReasons.add("delaydesc");
        allReasons.add("abandondesc");
        allReasons.add("rejectdesc");
        allReasons.add("offerabandondesc");
        allReasons.add("delayreplaydesc");
        allReasons.add("launchinderrdesc");
        allReasons.add("breakupreasontext");
        return allReasons;
    }
}
