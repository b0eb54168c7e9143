/*
 * Holds the context a card strategy needs while filling one card row: the form data model, the
 * source page row, the index of the row being filled, the card entry control and two flags.
 * Setters return this, so callers chain them after build(). setPageRow also works out whether the
 * current user is the applicant.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.bo;

import kd.bos.algo.Row;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.cardentry.CardEntry;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferInfoCardBo {

    private IDataModel model;

    protected Row pageRow;

    /**
     * Index of the card-entry row being filled; strategies pass it to setValue and
     * setChildVisible.
     */
    protected int newEntryRow;

    /**
     * Starts false and is only ever set to true, by setPageRow; setting a second row on the same
     * instance never clears it.
     */
    private boolean isApplicant = false;

    private boolean isAppfileProcess;

    private CardEntry cardEntry;

    public IDataModel getModel() {
        return model;
    }

    public OfferInfoCardBo setModel(IDataModel model) {
        this.model = model;
        return this;
    }

    public Row getPageRow() {
        return pageRow;
    }

    public OfferInfoCardBo setPageRow(Row pageRow) {
        this.pageRow = pageRow;
        // Example: an applicant column of 1001 with a request user id of 1001 marks the card as
        // the user's own. The row passed in must be non-null, since it is read at once.
        long applicant = pageRow.getLong("applicant");
        if(applicant == TSCRequestContext.getUserId()){
            this.isApplicant = true;
        }
        return this;
    }

    public int getNewEntryRow() {
        return newEntryRow;
    }

    public OfferInfoCardBo setNewEntryRow(int newEntryRow) {
        this.newEntryRow = newEntryRow;
        return this;
    }

    public CardEntry getCardEntry() {
        return cardEntry;
    }

    public OfferInfoCardBo setCardEntry(CardEntry cardEntry) {
        this.cardEntry = cardEntry;
        return this;
    }

    public boolean isApplicant() {
        return isApplicant;
    }

    public boolean isAppfileProcess() {
        return isAppfileProcess;
    }

    public OfferInfoCardBo setAppfileProcess(boolean appfileProcess) {
        isAppfileProcess = appfileProcess;
        return this;
    }

    /**
     * Returns an empty instance; every field keeps its default until the chained setters fill it.
     */
    public static OfferInfoCardBo build() {
        return new OfferInfoCardBo();
    }
}
