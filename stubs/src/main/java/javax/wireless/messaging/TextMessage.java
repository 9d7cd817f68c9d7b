/*
 * Stand-in: the part of the Wireless Messaging API (JSR 120) that the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
	String getPayloadText();

	void setPayloadText(String text);
}
