/*
 * Holds one bulk tank record with its date, its protein, fat, ffa and lactose readings and an scc
 * count, and can show itself as an entry in a selection list.
 */
package nl.ralvetec.mobile.astronaut.model;

import eu.torvaza.models.BaseModel;

import java.util.Date;

import nl.ralvetec.mobile.library.interfaces.Selectable;
import nl.ralvetec.mobile.library.models.SelectionItemModel;
import nl.ralvetec.mobile.library.utils.DateTimeUtils;

public class BulkTank extends BaseModel implements Selectable {
	private static final long serialVersionUID = -5518905822120389916L;
	public int id;
	public int bulkid;
	public Date date;
	public Double protein, fat, ffa, lactose;
	public Integer scc;

	@Override
	public SelectionItemModel toSelectionItem() {
		// A bulkid of 0 gives a label that starts with NEW, and any other bulkid one that starts
		// with EDIT; both use id as the item id.
		if (this.bulkid == 0)
			return new SelectionItemModel(this.id, "NEW " + DateTimeUtils.getFormatedDateTime(date));
		else
			return new SelectionItemModel(this.id, "EDIT " + DateTimeUtils.getFormatedDateTime(date));
	}

}
