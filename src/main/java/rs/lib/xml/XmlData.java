/*
 * Holds a DOM document parsed from an XML string and defers validation: apply() and invalidate()
 * pass through to a DeferredAction wrapping the validate runnable, whose run calls doValidate(),
 * which is empty here and can be overridden by subclasses.
 */
package rs.lib.xml;

import org.w3c.dom.Document;

import rs.lib.event.Signal;
import rs.lib.thread.DeferredAction;

public class XmlData {
	protected Document myDom;
	private DeferredAction myValidateAction;
	public Signal onChange = new Signal();
	
	public XmlData (String xml) {
		myDom = XmlUtil.createDom(xml);
		// validate is an instance field, so its initializer has already run before this
		// constructor body and the action gets a non-null runnable.
		myValidateAction = new DeferredAction(validate, "XmlData.validate()");
	}
	
	public void setDom(Document v) {
		myDom = v;
	}
	
	public Document getDom () {
		return myDom;
	}
	
	protected void doValidate () {
	}
	
	public void apply () {
		myValidateAction.apply();
	}

	public void invalidate() {
		myValidateAction.invalidate();
	}
	
	public String toString () {
		// Returns null instead of throwing when no document is set, for example after
		// setDom(null).
		return myDom == null ? null : XmlUtil.format(myDom.getDocumentElement());
	}
	
	private Runnable validate = new Runnable() {
		@Override
		public void run() {
			doValidate();
		}
	};
}
