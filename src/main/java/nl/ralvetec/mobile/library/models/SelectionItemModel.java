/*
 * Holds one entry of a selectable list: an id and display text, an optional header name and header
 * id, flags for whether the entry is itself a header, whether it is selected and whether it must
 * stay selected, plus an optional attached object of any type. Every constructor delegates to the
 * seven-argument one, which sets each field through its setter. Because setMustSelected runs last
 * there, it can force the selected flag on.
 */
package nl.ralvetec.mobile.library.models;

import eu.torvaza.models.BaseModel;

public class SelectionItemModel extends BaseModel {

	private static final long serialVersionUID = -6832708798338167310L;

	private int mId;
	private String mText;
	private int mHeaderID;
	private String mHeader;
	private boolean mIsHeader;
	private boolean mSelected;
	/**
	 * Setting this true through setMustSelected also forces mSelected true, while setting it false
	 * leaves mSelected as it was.
	 */
	private boolean mMustSelected;	// for protecting the item, that it can not be unselected

	// Real Entity not required but is possible to hold reference to the actual entity
	// E.g something that requires the ID, Name & Header, but you need the real type, you set it and get it back via this
	private Object mRealEntity;


	public SelectionItemModel() {
		this(0, "", null, false, false, false, 0);
	}

	public SelectionItemModel(int id, String name) {
		this(id, name, null, false, false, false, 0);
	}

	public SelectionItemModel(int id, String text, boolean isHeader, String header) {
		this(id, text, header, isHeader, false, false, 0);
	}

	public SelectionItemModel(int id, String text, boolean selected, String headerName, int headerID) {
		this(id, text, headerName, false, selected, false, headerID);
	}

	public SelectionItemModel(int id, String text, boolean selected) {
		this(id, text, null, false, selected, false, 0);
	}

	public SelectionItemModel(int id, String text, String header, boolean isHeader, boolean selected, boolean mustSelected) {
		this(id, text, header, isHeader, selected, mustSelected, 0);
	}

	/**
	 * Order matters: setMustSelected runs after setSelected, so new SelectionItemModel(1, "A",
	 * null, false, false, true) ends with isSelected() true even though selected was passed as
	 * false.
	 */
	public SelectionItemModel(int id, String text, String header, boolean isHeader, boolean selected, boolean mustSelected, int headerID) {
		setId(id);
		setText(text);
		setHeader(header);
		setHeaderID(headerID);
		setIsHeader(isHeader);
		setSelected(selected);
		setMustSelected(mustSelected);
	}

	public int getHeaderID() {
		return mHeaderID;
	}

	/**
	 * Private, so the header id is fixed at construction; only the five-argument constructor
	 * passes a value other than 0.
	 */
	private void setHeaderID(int headerID) {
		this.mHeaderID = headerID;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public String getHeader() {
		return mHeader;
	}

	public boolean isHeader() {
		return mIsHeader;
	}

	public void setHeader(String header) {
		this.mHeader = header;
	}

	public void setIsHeader(boolean isHeader) {
		this.mIsHeader = isHeader;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	/**
	 * Fluent variant that marks the item selected and returns it, so it can be chained right after
	 * construction.
	 */
	public SelectionItemModel setSelected() {
		this.mSelected = true;
		return this;
	}


	public boolean isMustSelected() {
		return mMustSelected;
	}

	public void setMustSelected(boolean selected) {
		this.mMustSelected = selected;
		// A true argument forces selection on; a false one keeps the current mSelected value
		// instead of clearing it.
		mSelected = selected ? selected : mSelected;
	}

	public Object getRealEntity() {
		return mRealEntity;
	}

	/**
	 * Returns this so the entity can be attached inline while building the item.
	 */
	public SelectionItemModel setRealEntity(Object realEntity) {
		mRealEntity = realEntity;

		return this;
	}
}
