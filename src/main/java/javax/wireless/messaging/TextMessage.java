/*
 * A message whose content is plain text, set and read as one string.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);

	String getPayloadText();
}
