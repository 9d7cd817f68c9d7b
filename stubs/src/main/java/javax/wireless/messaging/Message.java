/*
 * Stand-in: the part of the Wireless Messaging API (JSR 120) that the game calls. No registry
 * serves the API; the phone emulator's SMS connection (org.microemu.cldc.sms.Connection here)
 * implements it.
 */
package javax.wireless.messaging;

public interface Message
{
	String getAddress();
}
