/*
 * Records entering a subcategory at priority 3, one step below a top-level category, with the name
 * and id written together in one quoted field.
 */
package fm.qingting.track.bean;

public class SelectSubCat extends UserAction {

	public String id = null;
	public String catName = null;

	public SelectSubCat(String id, String catName) {
		super(3, "in_sub_category");
		this.id = id;
		this.catName = catName;
	}

	public String toString() {
		// The inner builder joins name and id before quoting. SelectSubCat("12","music") gives
		// "in_sub_category","music---12", and a null part is written as the text null.
		return new StringBuilder()
				.append(addQuotes(name))
				.append(seperator)
				.append(addQuotes(new StringBuilder().append(catName)
						.append(FieldSeperator).append(id).toString()))
				.toString();
	}

}
