/*
 * A base element holding a type tag, which stays UNDEF unless the constructor is given another.
 */
package fm.qingting.framework.view;

public class ViewElement {
	public enum ElementType {
		TEXT, BITMAP, UNDEF
	}

	protected ElementType mElementType = ElementType.UNDEF;

	public ViewElement() {
	}

	public ViewElement(ElementType elementType) {
		this();
		mElementType = elementType;
	}

}
