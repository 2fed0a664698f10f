/*
 * Records entering a category at priority 4, with the category name and id written together in one
 * quoted field.
 */
package fm.qingting.track.bean;

public class SelectCategory extends UserAction {

	public String id = null;
	public String catName = null;

	public SelectCategory(String id, String catName) {
		super(4, "in_category");
		this.id = id;
		this.catName = catName;
	}

	public String toString() {
		// The inner builder joins before quoting. SelectCategory("-1","person_collection") gives
		// "in_category","person_collection----1", and a null catName or id is written as the text
		// null.
		return new StringBuilder()
				.append(addQuotes(name))
				.append(seperator)
				.append(addQuotes(new StringBuilder().append(catName)
						.append(FieldSeperator).append(id).toString()))
				.toString();
	}

}
