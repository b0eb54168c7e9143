/*
 * Supplies the offer-list permission filter for the extension point; getPermFilter returns null
 * for any event it receives.
 */
package kd.tsc.tso.business.domain.offer.service;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.tsc.tso.extpoint.OfferListService;

public class OfferListLimitService implements OfferListService {

    private static final Log logger = LogFactory.getLog(OfferListLimitService.class);

    @Override
    public QFilter getPermFilter(SetFilterEvent setFilterEvent) {
        return null;
    }
}
