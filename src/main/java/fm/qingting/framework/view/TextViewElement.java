/*
 * A view element fixed to the TEXT type.
 */
package fm.qingting.framework.view;

public class TextViewElement extends ViewElement {

	public TextViewElement() {
		super(ElementType.TEXT);
	}

}
