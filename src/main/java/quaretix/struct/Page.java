/*
 * Plain holder for a report page's paper type, orientation and four margins, set and read through
 * matching accessors with no checks; unset margins stay 0 and unset strings stay null.
 */
package quaretix.struct;

/**
 * 帳票の各ページの条件を表すPageクラス
 *
 */
public class Page {

	private String paperType;
	private String orientation;
	/**
	 * Margins are floats in whatever unit the caller uses; nothing here converts them.
	 */
	private float marginTop, marginBottom, marginLeft, marginRight;

	public void setPaperType(String paperType){
		this.paperType = paperType;
	}
	public String getPaperType(){
		return this.paperType;
	}
	public void setOrientation(String orientation){
		this.orientation = orientation;
	}
	public String getOrientation(){
		return this.orientation;
	}
	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}
	public float getMarginTop() {
		return marginTop;
	}
	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}
	public float getMarginBottom() {
		return marginBottom;
	}
	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}
	public float getMarginLeft() {
		return marginLeft;
	}
	public void setMarginRight(float marginRight) {
		this.marginRight = marginRight;
	}
	public float getMarginRight() {
		return marginRight;
	}

}
