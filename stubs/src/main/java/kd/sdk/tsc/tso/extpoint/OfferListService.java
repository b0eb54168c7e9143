// Stand-in of the recruiting SDK's extension point that restricts the offer list.
package kd.sdk.tsc.tso.extpoint;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

public interface OfferListService {

    QFilter getPermFilter(SetFilterEvent setFilterEvent);
}
